/*
 * Compares LabelValueBeans by label with a collator for the given locale, so sorting follows that
 * locale's ordering rather than raw character codes.
 */
package com.velvedex.wave.utility;

import com.ibm.icu.text.Collator;
import org.apache.struts.util.LabelValueBean;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders LabelValueBeans by their labels using a locale-aware collator.
 */
public class LabelValueBeanComparator implements Comparator
{
   /**
    * com.ibm.icu.text.Collator 
    */
   private Comparator comparator;

   public LabelValueBeanComparator(Locale locale)
   {
       comparator = Collator.getInstance(locale);
   }
   
   /*
    * @see Comparator#compare(Object, Object)
    */
   public int compare(Object bean1, Object bean2)
   {
      // Both casts throw ClassCastException for any argument that is not a LabelValueBean.
      LabelValueBean keyword_value1 = (LabelValueBean)bean1;
      LabelValueBean keyword_value2 = (LabelValueBean)bean2;
      
      return comparator.compare(keyword_value1.getLabel(), keyword_value2.getLabel());
   }
}
