// Stand-in for the house-ads (cross promotion) library's ad data (an ad service, not rebuilt).
package app.crosspromotion.entity;

import java.util.Map;

public class Ad {
    private final String banner;
    private final String icon;
    private final Map<String, StoreListingItem> storeListing;

    public Ad(String banner, String icon, Map<String, StoreListingItem> storeListing) {
        this.banner = banner;
        this.icon = icon;
        this.storeListing = storeListing;
    }

    public String getBanner() {
        return banner;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, StoreListingItem> getStoreListing() {
        return storeListing;
    }
}
