// Stand-in for the city picker (com.lljjcoder.city_20170724), which is not served here.
package com.lljjcoder.city_20170724.bean;

public class ProvinceBean {
    private final String name;

    /**
     * Keeps only a name here; the library's bean also carries an id.
     */
    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
