/*
 * Exercises Nova trees through the WAVE text format, XML, Java serialization, XPath and the error
 * paths. Most tests build a fresh tree with tree() and compare results by their WAVE text, so two
 * trees count as equal when WAVEDataStorer writes them alike. Parser is checked to read XML and
 * Storer output, also behind a leading '#' line, and to refuse text it cannot place.
 */
package com.velvedex.ncoweb.nova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velvedex.ncoweb.nova.utils.XMLWriter;
import com.velvedex.ncoweb.nova.wave.TokenMgrError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class NovaTest
{
    /**
     * The label holds quotes, '&', '<', a newline, a backslash and single quotes. Choice b is
     * added first and choice a is inserted at index 0, so the stored order is a then b.
     */
    private static Nova tree()
    {
        Nova tool = new Nova("tool");
        tool.setProperty("name", "ack");
        tool.setProperty("label", "Say \"hi\" & <go>\nnow \\ 'then'");
        Nova sql = new Nova("sql");
        sql.setProperty("text", "update alerts.status set Acknowledged=1");
        tool.addNova(sql);
        tool.addNova(new Nova("journal"));
        Nova choices = new Nova("param");
        choices.addNova(new Nova("choice"));
        choices.getNovaAt(0).setProperty("name", "b");
        choices.addNovaAt(new Nova("choice"), 0);
        choices.getNovaAt(0).setProperty("name", "a");
        tool.addNova(choices);
        return tool;
    }

    private static String wave(Nova nova)
    {
        // The WAVE text of a tree, used as its comparable form throughout.
        return new WAVEDataStorer().storeString(nova);
    }

    @Test
    public void waveTextRoundTrip() throws Exception
    {
        String text = wave(tree());
        // Double quotes and the backslash get a backslash, and the newline becomes \n, while '&',
        // '<' and single quotes stay as they are. A node without properties is written as its bare
        // type, and children go in braces, one per line.
        assertEquals("tool(name=\"ack\",label=\"Say \\\"hi\\\" & <go>\\nnow \\\\ 'then'\")\n{\n"
                     + "sql(text=\"update alerts.status set Acknowledged=1\")\njournal\n"
                     + "param\n{\nchoice(name=\"a\")\nchoice(name=\"b\")\n}\n}\n", text);
        Nova back = new WAVEDataParser().parseString(text);
        // Parsing and storing again gives the same text, so nothing is lost or reordered.
        assertEquals(text, wave(back));
        // The parser undoes the escapes, giving back the original label.
        assertEquals(tree().getProperty("label"), back.getProperty("label"));
        // hand-written text: a "#" header, bare values, single quotes, spacing and a block with no type
        Nova handWritten = new WAVEDataParser().parseString("#saved by the server\ntransaction( timeStamp=12 )\n{ op{\nrow(v='x')}\n{\n}\n}");
        // The bare value 12 is read back as the string "12".
        assertEquals("12", handWritten.getProperty("timeStamp"));
        // The first child is op, whose first child is row, with its single-quoted value x.
        assertEquals("x", handWritten.getNovaAt(0).getNovaAt(0).getProperty("v"));
        assertEquals("", handWritten.getNovaAt(1).getType());
    }

    @Test
    public void xmlRoundTripAndParserChoice() throws Exception
    {
        String xml = new XMLDataStorer().storeString(tree());
        // The XML parser is given a SAX parser class by name, here the Xerces one.
        Nova back = new XMLDataParser("org.apache.xerces.parsers.SAXParser").parseString(xml);
        assertEquals(wave(tree()), wave(back));
        // Parser works out the format itself: XML here, Storer output next, then Storer output
        // behind a '#' line.
        assertEquals(wave(tree()), wave(new Parser().parseReader(new StringReader(xml))));
        assertEquals(wave(tree()), wave(new Parser().parseReader(new StringReader(new Storer().storeString(tree())))));
        assertEquals(wave(tree()), wave(new Parser().parseReader(new StringReader("#saved by the server\n" + new Storer().storeString(tree())))));
    }

    @Test
    public void xmlWriterEscapesValues() throws Exception
    {
        Nova entity = new Nova("entity");
        entity.setProperty("name", "Core \"A\" & <B>");
        // The attribute value must be escaped so that a standard DOM parser reads back the exact
        // text.
        String xml = new XMLWriter().getXML(entity, null);
        Element parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        assertEquals("Core \"A\" & <B>", parsed.getAttribute("name"));
    }

    @Test
    public void serializationRoundTrip() throws Exception
    {
        Nova nova = tree();
        // An Integer property comes back as an Integer after deserialization, not as text.
        nova.setProperty("statuscode", new Integer(3));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(nova);
        Nova back = (Nova)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(wave(nova), wave(back));
        assertEquals(new Integer(3), back.getProperty("statuscode"));
    }

    @Test
    public void xpathOverNova() throws Exception
    {
        Nova root = new Nova("definition");
        root.addNova(tree());
        NovaNavigator navigator = NovaNavigator.getInstance();
        // tool[1] is the first tool child of the definition root, and the attribute step yields
        // NPathAttribute items.
        List names = (List)navigator.parseXPath("/tool[1]/@name").evaluate(root);
        assertEquals("ack", ((NPathAttribute)names.get(0)).getValue());
        // // reaches the two choice nodes under param at any depth.
        assertEquals(2, ((List)navigator.parseXPath("//choice").evaluate(root)).size());
    }

    @Test
    public void errorPaths() throws Exception
    {
        Nova nova = tree();
        // Without a default, a missing key throws NoSuchItemException; the two-argument form
        // returns the default instead.
        try { nova.getProperty("missing"); fail(); } catch (NoSuchItemException e) { }
        assertEquals("d", nova.getProperty("missing", "d"));
        // A fresh sql node is refused even though a sql child exists, so removal does not go by
        // type.
        try { nova.removeNova(new Nova("sql")); fail(); } catch (NoSuchItemException e) { }
        Nova journal = nova.getNovaAt(1);
        // The first argument is the node to insert before and the second is the new node. journal
        // is already a child, so it is refused, while a new text node goes in at journal's index 1
        // and pushes journal to 2.
        try { nova.addBeforeNova(nova.getNovaAt(0), journal); fail(); } catch (ValueExistsException e) { }
        nova.addBeforeNova(journal, new Nova("text"));
        assertEquals("text", nova.getNovaAt(1).getType());
        // A trailing comma and a second top-level node are parse errors. An unclosed string is
        // caught earlier by the tokenizer, with errorCode 0.
        try { new WAVEDataParser().parseString("tool(name=\"a\",)"); fail(); } catch (ParseException e) { }
        try { new WAVEDataParser().parseString("tool(name=\"a\") tool"); fail(); } catch (ParseException e) { }
        try { new WAVEDataParser().parseString("tool(name=\"a)"); fail(); } catch (TokenMgrError e) {
            assertEquals(0, e.errorCode);
        }
        // Text that is only a '#' line has no format Parser can recognise.
        try { new Parser().parseReader(new StringReader("#x")); fail(); } catch (UnknownFormatException e) { }
    }
}
