/* Stand-in for the server's g11n CharsetStateChangeNotification: a stateful decoder's signal that it switched state instead of reading a character. */
package com.softwareag.g11n.io.charset;

import java.io.IOException;

public class CharsetStateChangeNotification extends IOException {
}
