/*
 * Extracts a product code from a shop URL by trying the patterns in order; the whole URL must
 * match. The first match's capture is wrapped in a ProductCode tagged with that pattern's type,
 * and a URL that no pattern matches yields null.
 */
package com.torletor.sentientproducts.android.youwish.system;

import com.torletor.sentientproducts.android.shared.data.ProductCode;
import com.torletor.sentientproducts.android.youwish.exceptions.MalformedStaticDataException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductCodeParser {
	protected static final Pattern[] sPatterns = new Pattern[] {
		// ASIN
		Pattern.compile("^(http[s]?://)?([\\w.-]+)(:[0-9]+)?/([\\w%-]+/)?(dp|gp/product|gp/aw/d|exec/obidos/asin)/(\\w+/)*([a-zA-Z0-9]{10})(.*)?$"),
		
		// Walmart
		Pattern.compile("^(http[s]?://)?([\\w.-]+)(:[0-9]+)?/([\\w#=%_-]+/)+([0-9]+)(\\?[\\w#%=_-]+)?$")
	};

	protected static final String[] sPatternTypes = new String[] {
		"ASIN",
		"WALLYWORLD",
	};

	protected static final int[] sPatternGroups = new int[] {
		7,
		5,
	};

	public static ProductCode productCodeFromUrl( String url ) {
		
		ProductCode code = null;

		// These are tied together, if that isn't true then our static data parsing method will be problematic
		if( sPatterns.length != sPatternTypes.length || sPatterns.length != sPatternGroups.length ) {
			throw new MalformedStaticDataException();
		}
		
		for( int i = 0; i < sPatterns.length; i++ ) {
			Pattern pattern = sPatterns[i];

			Matcher matcher = pattern.matcher( url );

			if( matcher.matches() ) {
				code = new ProductCode( sPatternTypes[i], matcher.group( sPatternGroups[i] ) );
				break;
			}
		}
				
		return code;
	}
}
