// Stand-in for the material preferences library: where preference views read and write their values.
package com.yarolegovich.mp.io;

public interface StorageModule {

    void saveBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultVal);

    void saveInt(String key, int value);

    int getInt(String key, int defaultVal);

    void saveString(String key, String value);

    String getString(String key, String defaultVal);
}
