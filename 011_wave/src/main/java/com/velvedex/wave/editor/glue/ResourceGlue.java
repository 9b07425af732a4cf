/*
 * Fetches map resource names and resource contents from the server through the request helpers
 * inherited from GlueBase, and uploads resource data to it. Map and resource names are URL-encoded
 * as UTF-8 into the query string. Fetched bodies are read fully into bytes by extractResource and
 * wrapped with the reply's content type, and image types are then converted to an Image.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.utility.Utility;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class ResourceGlue

	extends GlueBase
{

	ResourceGlue( HttpGlue httpglue )
	{

		super( httpglue );
	}


	/** Gets the list of resource names of the given map from the server.
	 */
	public String[] getMapResourceList( String mapName )
	{

		String[] listOfMapResources = null;



		String opType = "getMapResourceList";

		String postFix = "";

		try
		{

			postFix = URLEncoder.encode( mapName, "UTF-8" );
		}
		catch ( UnsupportedEncodingException uee )
		{

			Utility.printStackTrace( uee );
			postFix = mapName;
		}

		HttpReply reply = getURL( "_thx1138_admin_resources?OperationType=getMapResourceList&ParameterName=" + postFix, opType, postFix );



		String s = reply.getContent();

		// A reply with no content yields null, while a body starting with <HTML> is treated as
		// having no resources and yields an empty array.
		if ( s == null )
		{

			return null;
		}

		s = s.trim();

		if ( s.startsWith( "<HTML>" ) )
		{

			return new String[ 0 ];

		}
		else
		{

			StringTokenizer st = new StringTokenizer( s, ";" );

			// StringTokenizer skips empty tokens, so "a.gif;;b.png" gives a two-element array.
			listOfMapResources = new String[ st.countTokens() ];

			for ( int index = 0; st.hasMoreTokens(); index++ )
			{

				listOfMapResources[ index ] = st.nextToken();
			}

			return listOfMapResources;

		}

	}


	/** Gets a resource of the given map from the server.
	 *  Image resources are returned with their data converted to an Image.
	 */
	public WVMResource getMapResource( String mapName, String resourceName )
	    throws WVMResourceException
	{

		String opType = "getMapResource";


		String resourceRequest = "";

		try
		{

			resourceRequest = URLEncoder.encode( mapName, "UTF-8" ) + "," + URLEncoder.encode( resourceName, "UTF-8" );
		}
		catch ( UnsupportedEncodingException uee )
		{

			Utility.printStackTrace( uee );
			resourceRequest = mapName = "," + resourceName;
		}



		HttpReply reply = getURL( "_thx1138_admin_resources?OperationType=getMapResource&ParameterName=" + resourceRequest, opType, resourceRequest );




		// Null means the reply had no stream or reading it failed.
		WVMResource encodedResource = extractResource( reply );

		if ( encodedResource == null )
		{

			throw new WVMResourceException( "Failed to retrieve resource from server" );
		}



		String type = reply.getContentType();

		// A missing content type is treated as an image, so such data still goes through the
		// conversion below.
		if ( type == null )
		{

			type = "image/unknown";

		}

		if ( type.startsWith( "image" ) )
		{


			try
			{

				// ImageIcon decodes the raw bytes, and the resource's data is then replaced by the
				// Image, so callers get an Image instead of a byte array for image types.
				ImageIcon icon = new ImageIcon( ( byte[] )encodedResource.getData() );

				Image image = icon.getImage();

				encodedResource.setData( image );

			}
			catch ( ClassCastException cce )
			{

				throw new WVMResourceException( "Can't cast byte array to image " + cce.getMessage() );
			}

		}


		Utility.debug( 8, "Final type is " + encodedResource.getType() );

		Utility.debug( 8, "Final Object is " + encodedResource.getData() );

		return encodedResource;

	}

	public boolean putMapResource( String target, InputStream dataStream )
	    throws IOException
	{

		boolean success = false;


		// Unlike the getters, this method does not catch encoding failures; they reach the caller
		// as IOException along with any upload error.
		HttpReply reply = putURL( "_thx1138_admin_resources?OperationType=PutImage&ParameterName=" + URLEncoder.encode( target, "UTF-8" ), "PutImage", target, dataStream );


		int responseCode = reply.getResponseCode();

		// Success requires both HTTP 200 and a trimmed body of exactly "1"; anything else is
		// reported as failure.
		if ( responseCode == 200 )
		{


			String message = reply.getContent().trim();

			if ( message.equals( "1" ) )
			{

				success = true;
				Utility.debug( 7, "ResourceGlue.putMapResource(): Image file sucessfully uploaded" );

			}
			else
			{

				success = false;
				Utility.debug( 7, "ResourceGlue.putMapResource(): Server-side error whilst uploading image." );
			}

		}
		else
		{

			String errorMessage = reply.getContent();

			Utility.debug( 7, "ResourceGlue.putMapResource(): bad response from comm" + errorMessage );

			success = false;
		}

		return success;

	}



	/**
	 * Reads the reply stream to its end in 100 KB chunks into one byte array and wraps it with the
	 * reply's content type; returns null if there is no stream or any exception occurs while
	 * reading.
	 */
	private WVMResource extractResource( HttpReply reply )
	{

		InputStream input = reply.getInputStream();

		if ( input == null )
		{

			return null;
		}

		try
		{


			DataInputStream instr = new DataInputStream( input );


			final int BUFF_SIZE = 100 * 1024;
			byte[] buffer = new byte[ BUFF_SIZE ];
			ByteArrayOutputStream dout = new ByteArrayOutputStream();

			int count;

			while ( ( count = instr.read( buffer, 0, buffer.length ) ) != -1 )
			{
				dout.write( buffer, 0, count );
			};

			// Closing the wrapper also closes the reply's stream.
			instr.close();
			dout.close();

			byte[] data = dout.toByteArray();
			Utility.debug( 7, "Data size is " + data.length );


			return new WVMResource( reply.getContentType(), data );
		}
		catch ( Exception e )
		{

			Utility.debug( 3, "Failed getting result " + e );
			return null;
		}
	}

}
