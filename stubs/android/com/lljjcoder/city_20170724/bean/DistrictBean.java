// Stand-in for the city picker (com.lljjcoder.city_20170724), which is not served here.
package com.lljjcoder.city_20170724.bean;

/**
 * Empty here; the library's DistrictBean carries a name.
 */
public class DistrictBean {
}
