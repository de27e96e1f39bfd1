/*
 * Declares five get and set accessor pairs for an account's fields; each setter takes the type its
 * getter returns.
 */
package io.realm;

public interface AccountRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long id);
    public String realmGet$token();
    public void realmSet$token(String token);
    public long realmGet$signup_time();
    public void realmSet$signup_time(long signup_time);
    public int realmGet$schema();
    public void realmSet$schema(int schema);
    public String realmGet$name();
    public void realmSet$name(String name);
}
