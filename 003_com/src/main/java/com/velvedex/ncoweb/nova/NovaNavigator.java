/*
 * jaxen walks a Nova tree through these callbacks. The child axis yields a Nova's children in
 * order, and the attribute axis wraps each property in an NPathAttribute. The parent axis leads
 * only from an attribute back to its Nova. Nothing is ever reported as a document, text, comment
 * or namespace node, so only attribute values carry text. The class keeps no fields, so the one
 * shared instance serves every caller.
 */
package com.velvedex.ncoweb.nova;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.jaxen.BaseXPath;
import org.jaxen.DefaultNavigator;
import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 * Lets jaxen evaluate XPath over a Nova tree: Novas are elements named by their type, their
 * properties are attributes (NPathAttribute). A Nova holds no link to its parent, so the Nova an
 * expression is evaluated on is also its root: "/x[1]/@name" reads the name of its first child
 * of type x, "/@name" its own name.
 */
public class NovaNavigator extends DefaultNavigator
{
    private static final NovaNavigator _INSTANCE = new NovaNavigator();

    public static NovaNavigator getInstance()
    {
        return _INSTANCE;
    }

    public XPath parseXPath(String xpath) throws JaxenException
    {
        // BaseXPath binds the expression to this navigator, so each of its steps is resolved
        // through the axis methods below.
        return new BaseXPath(xpath, this);
    }

    public Object getDocumentNode(Object contextNode)
    {
        // An attribute's document is its Nova, and a Nova is its own document. So "/" evaluated
        // from a child Nova resolves to that child, not to the top of the tree.
        if (contextNode instanceof NPathAttribute)
            return ((NPathAttribute)contextNode).getParent();
        return contextNode;
    }

    public Iterator getChildAxisIterator(Object contextNode)
    {
        if (contextNode instanceof Nova)
            return Collections.list(((Nova)contextNode).getNova()).iterator();
        return Collections.EMPTY_LIST.iterator();
    }

    public Iterator getAttributeAxisIterator(Object contextNode)
    {
        List attributes = new ArrayList();
        if (contextNode instanceof Nova)
        {
            Nova nova = (Nova)contextNode;
            // Attributes come in the order the properties were first set. Each listed name has a
            // non-null value, because setting null removes the name, so no null attribute is
            // added.
            for (Enumeration e = nova.getPropertyNames(); e.hasMoreElements(); )
                attributes.add(nova.getAttributeByName((String)e.nextElement()));
        }
        return attributes.iterator();
    }

    public Iterator getParentAxisIterator(Object contextNode)
    {
        // Only an attribute has a parent; ".." from a Nova yields an empty node-set.
        if (contextNode instanceof NPathAttribute)
            return Collections.singletonList(((NPathAttribute)contextNode).getParent()).iterator();
        return Collections.EMPTY_LIST.iterator();
    }

    public String getAttributeName(Object attr)
    {
        return ((NPathAttribute)attr).getName();
    }

    public String getAttributeNamespaceUri(Object attr)
    {
        // Namespaces are never used; an empty URI lets unprefixed name tests match.
        return "";
    }

    public String getAttributeQName(Object attr)
    {
        return getAttributeName(attr);
    }

    public String getAttributeStringValue(Object attr)
    {
        return String.valueOf(((NPathAttribute)attr).getValue());
    }

    public String getElementName(Object element)
    {
        return ((Nova)element).getType();
    }

    public String getElementNamespaceUri(Object element)
    {
        return "";
    }

    public String getElementQName(Object element)
    {
        return getElementName(element);
    }

    public String getElementStringValue(Object element)
    {
        // Elements hold no text, so string(.) of a Nova, or comparing a Nova with a string, sees
        // "".
        return "";
    }

    public String getCommentStringValue(Object comment)
    {
        return null;
    }

    public String getNamespacePrefix(Object ns)
    {
        return null;
    }

    public String getNamespaceStringValue(Object ns)
    {
        return null;
    }

    public String getTextStringValue(Object text)
    {
        return null;
    }

    public boolean isAttribute(Object o)
    {
        return o instanceof NPathAttribute;
    }

    public boolean isElement(Object o)
    {
        return o instanceof Nova;
    }

    public boolean isDocument(Object o)
    {
        return false;
    }

    public boolean isComment(Object o)
    {
        return false;
    }

    public boolean isNamespace(Object o)
    {
        return false;
    }

    public boolean isProcessingInstruction(Object o)
    {
        return false;
    }

    public boolean isText(Object o)
    {
        return false;
    }
}
