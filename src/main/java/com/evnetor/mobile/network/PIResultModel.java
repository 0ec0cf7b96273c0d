/*
 * Holds the result that getPI and getSamplePI return: a locale, factor and version text, a
 * latitude and longitude, and a list of result factors with their group and icon texts.
 */
package com.evnetor.mobile.network;

import java.util.ArrayList;
import java.util.List;

public class PIResultModel {
    public String locale;
    public String factor;
    public String version;
    public double lat;
    public double lng;

    /**
     * Starts as an empty list, so a freshly built instance never has a null list.
     */
    public List<PIResultFactor> resultFactors = new ArrayList<>();

    public static class PIResultFactor {
        public String type;
        public String groupIndex;
        public String groupName;
        public String groupDesc;
        public String iconId;

        /**
         * The constructor is package-private and sets only type and groupIndex, so groupName,
         * groupDesc and iconId stay null until assigned.
         */
        PIResultFactor(String type, String groupIndex) {
            this.type = type;
            this.groupIndex = groupIndex;
        }
    }
}
