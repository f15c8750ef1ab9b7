// Stand-in for the city picker (com.lljjcoder.city_20170724), which is not served here.
package com.lljjcoder.city_20170724.bean;

public class CityBean {
    private final String name;

    /**
     * Keeps only a name here; the library's bean also carries an id.
     */
    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
