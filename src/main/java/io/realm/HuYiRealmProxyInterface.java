/*
 * Declares two accessor pairs: an int scheme and a RealmList of HuyiItem entries.
 */
package io.realm;

import com.valdaria.localism.bean.HuyiItem;

public interface HuYiRealmProxyInterface {
    public int realmGet$scheme();
    public void realmSet$scheme(int scheme);
    public RealmList<HuyiItem> realmGet$txt();
    public void realmSet$txt(RealmList<HuyiItem> txt);
}
