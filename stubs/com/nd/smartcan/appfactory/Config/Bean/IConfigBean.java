// Stand-in for the app-factory host's IConfigBean: one component's configuration (the host serves it from the
// settings, keys component.<component id>.<key>).
package com.nd.smartcan.appfactory.Config.Bean;

public interface IConfigBean {

    String getProperty(String key, String defaultValue);

    int getPropertyInt(String key, int defaultValue);
}
