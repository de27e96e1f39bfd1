/*
 * Declares nine paired get and set accessors for a record holding three int fields and six string
 * fields. Each setter takes the same type its getter returns, and the record's id is an int here,
 * unlike the long id of the account accessors.
 */
package io.realm;

public interface HotFYRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int id);
    public int realmGet$category();
    public void realmSet$category(int category);
    public String realmGet$record();
    public void realmSet$record(String record);
    public String realmGet$localism();
    public void realmSet$localism(String localism);
    public int realmGet$schema();
    public void realmSet$schema(int schema);
    public String realmGet$recordF();
    public void realmSet$recordF(String recordF);
    public String realmGet$mandarin();
    public void realmSet$mandarin(String mandarin);
    public String realmGet$mand_pinyin();
    public void realmSet$mand_pinyin(String mand_pinyin);
    public String realmGet$loc_label();
    public void realmSet$loc_label(String loc_label);
}
