/*
 * String helpers for URLs: appending query parameters, decoding percent-escapes as UTF-8, and
 * rebuilding an HTTP URI without its query. buildUrlWithParameters takes a list of UrlParameter
 * name and value pairs and appends them in list order, as given, without encoding them.
 */
package com.obmelia.drmagent.v2.internal.util;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public final class UrlUtils
{
    /**
     * Given a base URL, adds the given URL parameters and returns it
     * 
     * @param baseURL
     *            base url to use
     * @param urlParameters
     *            url parameters to add
     * @return string
     */
    public final static String buildUrlWithParameters( final URL baseURL, final List<UrlParameter> urlParameters )
    {
        DRMUtilities.requireNonNull( "baseURL", baseURL );
        DRMUtilities.requireNonNull( "urlParameters", urlParameters );

        String result = null;

        DRMUtilities.requireNonNull( "baseURL", baseURL );
        DRMUtilities.requireNonNull( "urlParameters", urlParameters );

        // An empty list returns the base URL's toString() unchanged.
        if ( urlParameters.size() == 0 )
        {
            result = baseURL.toString();
        }
        else
        {
            // Add parameters to URL (if any)
            final StringBuffer queryString = new StringBuffer( baseURL.toString() );
            
            if ( baseURL.getQuery() == null )
                queryString.append( '?' );
            else
                queryString.append( '&' );
            
            final StringBuffer params = new StringBuffer();
            final Iterator<UrlParameter> parameterIterator = urlParameters.iterator();
            String key;
            String value;
            while ( parameterIterator.hasNext() )
            {
                final UrlParameter urlParam = parameterIterator.next();
                key = urlParam.getName();
                value = urlParam.getValue();
                // Names and values are not encoded, so an '&', '=' or space inside one appears in
                // the URL as is.
                params.append( key );
                params.append( '=' );
                params.append( value );
                
                // The separator is added only between pairs, never after the last.
                if ( parameterIterator.hasNext() )
                    params.append( '&' );
            }
            
            queryString.append( params.toString() );
            
            result = queryString.toString();
        }
        
        return result;
    }

    /**
     * "+" becomes a space and %XX sequences decode as UTF-8 bytes; a malformed escape makes
     * URLDecoder throw IllegalArgumentException, which is not caught. UTF-8 support is required on
     * every Java platform, so the null result does not occur in practice.
     */
    public final static String decodeUrl( final String string )
    {
        DRMUtilities.requireNonNull( "string", string );

        String result = null;

        try
        {
            result = URLDecoder.decode( string, "UTF-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
    
    public final static String getUriWithoutQuery(URI uri ) {
    	String result;
    	if ( DRMUtilities.isHttpUri( uri ) )
    	{
			final StringBuilder sb = new StringBuilder( uri.getScheme() )
				.append( "://" )
				.append( uri.getHost() );
			
			// getPort() is -1 when the URI gives no port, so a default port is never added.
			if ( uri.getPort() != -1 )
			{
				sb
					.append( ":" )
					.append( uri.getPort() );
			}
			
			result = sb.append( uri.getRawPath() ).toString();
		}
        else
            result = uri.toString();
	
    	return result;
    }

    /**
     * POJO defining a new URL parameter to be added to a URL
     */
    public static final class UrlParameter
    {
        /**
         * Name of the parameter.
         */
        private String _name;

        /**
         * Value of the parameter.
         */
        private String _value;

        /**
         * Creates a new instance.
         *
         * @param name Name of the parameter.
         * @param value Value of the parameter.
         */
        public UrlParameter( final String name, final String value )
        {
            DRMUtilities.requireNonNull( "name", name );
            DRMUtilities.requireNonNull( "value", value );
                
            this._name = name;
            this._value = value;
        }

        /**
         * Returns the name of the parameter
         *
         * @return Name of the parameter.
         */
        public final String getName()
        {
            return this._name;
        }

        /**
         * Returns the value of the parameter
         *
         * @return Value of the parameter.
         */
        public final String getValue()
        {
            return this._value;
        }

        @Override
        public final String toString()
        {
            return "URLParameter" + "{" +
                "_name='" + this._name + '\'' +
                ", _value='" + this._value + '\'' +
                '}';
        }

        @Override
        public final boolean equals( final Object o )
        {
            boolean result = false;

            if ( this == o )
            {
                result = true;
            }
            else if ( ( o instanceof UrlParameter ) == false )
            {
                result = false;
            }
            else
            {
                final UrlParameter parameter = (UrlParameter)o;
                // Equal when both name and value match, with null matching only null.
                result = ( ( this._name != null ) ? this._name.equals( parameter._name ) : ( parameter._name == null ) ) &&
                    ( ( this._value != null ) ? this._value.equals( parameter._value ) : ( parameter._value == null ) );
            }

            return result;
        }

        @Override
        public final int hashCode()
        {
            int result;
            // For name "a" and value "b" this is 31 * 97 + 98 = 3105.
            result = ( this._name != null ) ? this._name.hashCode() : 0;
            result = 31 * result + ( ( this._value != null ) ? this._value.hashCode() : 0 );
            return result;
        }
    }
}
