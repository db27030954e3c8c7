// Stand-in for the app-factory host's MapScriptable (com.nd.smartcan.appfactory): the map of parameters and results
// that pages and events between components carry.
package com.nd.smartcan.appfactory.nativejs.util;

import java.util.HashMap;

public class MapScriptable<K, V> extends HashMap<K, V> {
}
