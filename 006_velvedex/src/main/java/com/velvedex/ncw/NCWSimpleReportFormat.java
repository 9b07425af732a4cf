/*
 * Renders a report's Nova tree as indented text. format passes the report content to dumpNova,
 * which walks the tree depth first. For each node it writes the type, then the properties in name
 * order, one per line, then recurses into the children with one more space of indent. A node whose
 * type is the NCWSimpleReport class name is not printed, but its children still are.
 */
package com.velvedex.ncw;

import com.velvedex.ncoweb.nova.Nova;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * takes an NCWSimpleReport and returns a string with all the properties of
 * the report as well as the properties of the Nova content.
 */
public class NCWSimpleReportFormat implements NCWReportFormat {

  public NCWSimpleReportFormat()
  {
  }



  public String format( NCWReport report )
  {
    StringBuffer sb = new StringBuffer( "" );
    // A null report gives an empty string.
    if( report == null )
      return sb.toString();


    dumpNova( report.getContent(), sb, "" );

    return sb.toString();
  }

  protected void dumpNova( Nova nova, StringBuffer sb, String indent )
  {
    String type = nova.getType();
    NCWSimpleReport sr = new NCWSimpleReport();
    // NCWSimpleReport.setContent gives its wrapper node this class name as its type, so only that
    // label and its properties are skipped.
    if( type.equals( sr.getClass().getName() ) )
    {
      // ignore, don't output label
    }
    else {
      sb.append( indent );
      sb.append( type );
      sb.append( "\n" );
      Vector sortedNames = new Vector();


      {
        String name;
        for( Enumeration e = nova.getPropertyNames(); e.hasMoreElements(); )
        {
          name = ( String ) e.nextElement();
          sortedNames.add( name );
        }

      }

      // Sorting fixes the output order whatever order getPropertyNames yields; names b, a print as
      // a then b.
      Collections.sort( sortedNames );
      {
        for( int i = 0; i < sortedNames.size(); i++ )
        {
          String name = ( String ) sortedNames.get( i );
          sb.append( indent + " " );
          sb.append( name );
          sb.append( ":" );
          try {
            Object value = nova.getProperty( name );
            sb.append( value );
          }
          catch( Exception ex ) {
            // A failing lookup prints the trace and leaves the line as "name:" with no value.
            ex.printStackTrace();
          }
          sb.append( "\n" );

        }
      }

    }
    indent = indent + " ";
    for( int i = 0; i < nova.getNovaCount(); i++ )
    {
      Nova child = nova.getNovaAt( i );
      dumpNova( child, sb, indent );

    }

  }


}
