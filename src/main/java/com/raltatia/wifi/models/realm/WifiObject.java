/*
 * Models one wifi entry as a Realm object holding identifiers, RealmString lists for bssid and
 * ssid, coordinates, time strings, lists of Network and Password objects, flags, scores, counters,
 * and single references to FoursquareData, City, Category and MyLastSuggestion objects. Each
 * public getter and setter only forwards to its realmGet$ or realmSet$ accessor. For an unmanaged
 * instance that accessor reads or writes the plain field; a Realm proxy overrides it. The only
 * constructor takes no arguments, so callers fill an instance one setter at a time, and nothing
 * here validates fields or keeps them consistent with each other.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.WifiObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class WifiObject
    extends RealmObject
    implements WifiObjectRealmProxyInterface {

  private String url;
  private String id;
  /**
   * bssid and ssid are lists of RealmString wrappers, not plain Strings. Read each element's text
   * with getValue(). Either list is null on an unmanaged instance until set.
   */
  private RealmList<RealmString> bssid;
  private RealmList<RealmString> ssid;

  private String security_capabilities;
  /**
   * Primitive doubles, so a missing position reads as 0.0 and cannot be told apart from a real
   * coordinate of 0.0.
   */
  private double longitude;
  private double latitude;
  private RealmList<Network> networks;
  private String first_seen;
  private String last_seen;
  private RealmList<Password> passwords;

  /**
   * These three flags are boxed and may be null, and unboxing a null one throws
   * NullPointerException. has_passwords is stored on its own and is not computed from the
   * passwords list.
   */
  private Boolean has_passwords;
  private Boolean passwords_sharing_disabled;
  private Boolean secure;
  private String type;
  private RealmList<RealmString> attributes;
  private FoursquareData foursquare_data;
  private City city;
  private String country_code;
  private Category category;
  private String comments;
  /**
   * Counters and scores are primitives defaulting to 0 and 0.0. No setter bounds them, so negative
   * values are stored as given.
   */
  private int no_users;
  private double performance_index;
  private double quality_score;
  private String website_url;
  private int suggestions_agreed;
  private int suggestions_total;
  private Boolean suggested_by_me;
  private MyLastSuggestion my_last_suggestion;
  /**
   * favourite is a primitive boolean that defaults to false and is never null, unlike the boxed
   * flags. favourited is a separate String, and nothing here keeps the two in step.
   */
  private boolean favourite;
  private String favourited;
  private int level;

  /**
   * Injects the proxy context only when the instance is a Realm proxy. Every field starts at its
   * Java default: null references and lists, 0, 0.0 and false.
   */
  public WifiObject() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getUrl() {
    return realmGet$url();
  }

  public void setUrl(String url) {
    realmSet$url(url);
  }

  public String getId() {
    return realmGet$id();
  }

  public void setId(String id) {
    realmSet$id(id);
  }

  /**
   * Returns the stored list itself rather than a copy. On an unmanaged instance, adding to the
   * returned list changes this object's bssid.
   */
  public RealmList<RealmString> getBssid() {
    return realmGet$bssid();
  }

  public void setBssid(RealmList<RealmString> bssid) {
    realmSet$bssid(bssid);
  }

  public RealmList<RealmString> getSsid() {
    return realmGet$ssid();
  }

  public void setSsid(RealmList<RealmString> ssid) {
    realmSet$ssid(ssid);
  }

  public double getLongitude() {
    return realmGet$longitude();
  }

  public void setLongitude(double longitude) {
    realmSet$longitude(longitude);
  }

  public double getLatitude() {
    return realmGet$latitude();
  }

  public void setLatitude(double latitude) {
    realmSet$latitude(latitude);
  }

  /**
   * Element type rests on an unchecked conversion from the raw RealmList returned by
   * realmGet$networks.
   */
  public RealmList<Network> getNetworks() {
    return realmGet$networks();
  }

  public void setNetworks(RealmList<Network> networks) {
    realmSet$networks(networks);
  }

  public String getFirst_seen() {
    return realmGet$first_seen();
  }

  public void setFirst_seen(String first_seen) {
    realmSet$first_seen(first_seen);
  }

  public String getLast_seen() {
    return realmGet$last_seen();
  }

  public void setLast_seen(String last_seen) {
    realmSet$last_seen(last_seen);
  }

  public RealmList<Password> getPasswords() {
    return realmGet$passwords();
  }

  public void setPasswords(RealmList<Password> passwords) {
    realmSet$passwords(passwords);
  }

  /**
   * Can return null. Boolean.TRUE.equals(getHas_passwords()) treats an unset flag as false without
   * risking a NullPointerException.
   */
  public Boolean getHas_passwords() {
    return realmGet$has_passwords();
  }

  public void setHas_passwords(Boolean has_passwords) {
    realmSet$has_passwords(has_passwords);
  }

  public Boolean getPasswords_sharing_disabled() {
    return realmGet$passwords_sharing_disabled();
  }

  public void setPasswords_sharing_disabled(Boolean passwords_sharing_disabled) {
    realmSet$passwords_sharing_disabled(passwords_sharing_disabled);
  }

  public Boolean getSecure() {
    return realmGet$secure();
  }

  public void setSecure(Boolean secure) {
    realmSet$secure(secure);
  }

  public String getType() {
    return realmGet$type();
  }

  public void setType(String type) {
    realmSet$type(type);
  }

  public RealmList<RealmString> getAttributes() {
    return realmGet$attributes();
  }

  public void setAttributes(RealmList<RealmString> attributes) {
    realmSet$attributes(attributes);
  }

  public FoursquareData getFoursquare_data() {
    return realmGet$foursquare_data();
  }

  public void setFoursquare_data(FoursquareData foursquare_data) {
    realmSet$foursquare_data(foursquare_data);
  }

  public City getCity() {
    return realmGet$city();
  }

  public void setCity(City city) {
    realmSet$city(city);
  }

  public String getCountry_code() {
    return realmGet$country_code();
  }

  public void setCountry_code(String country_code) {
    realmSet$country_code(country_code);
  }

  public Category getCategory() {
    return realmGet$category();
  }

  public void setCategory(Category category) {
    realmSet$category(category);
  }

  public String getComments() {
    return realmGet$comments();
  }

  public void setComments(String comments) {
    realmSet$comments(comments);
  }

  public int getNo_users() {
    return realmGet$no_users();
  }

  public void setNo_users(int no_users) {
    realmSet$no_users(no_users);
  }

  public double getPerformance_index() {
    return realmGet$performance_index();
  }

  public void setPerformance_index(double performance_index) {
    realmSet$performance_index(performance_index);
  }

  public double getQuality_score() {
    return realmGet$quality_score();
  }

  public void setQuality_score(double quality_score) {
    realmSet$quality_score(quality_score);
  }

  public String getWebsite_url() {
    return realmGet$website_url();
  }

  public void setWebsite_url(String website_url) {
    realmSet$website_url(website_url);
  }

  public Boolean getSuggested_by_me() {
    return realmGet$suggested_by_me();
  }

  public void setSuggested_by_me(Boolean suggested_by_me) {
    realmSet$suggested_by_me(suggested_by_me);
  }

  public MyLastSuggestion getMy_last_suggestion() {

    return realmGet$my_last_suggestion();
  }

  public void setMy_last_suggestion(MyLastSuggestion my_last_suggestion) {
    realmSet$my_last_suggestion(my_last_suggestion);
  }

  /**
   * Uses the get prefix with a primitive return, so it yields false for an instance where the
   * value was never set.
   */
  public boolean getFavourite() {
    return realmGet$favourite();
  }

  public void setFavourite(boolean favourite) {
    realmSet$favourite(favourite);
  }

  public String getFavourited() {
    return realmGet$favourited();
  }

  public void setFavourited(String favourited) {
    realmSet$favourited(favourited);
  }

  /**
   * suggestions_agreed and suggestions_total are independent ints, and nothing checks that agreed
   * is at most total. In int arithmetic 3 / 4 gives 0, and dividing by a total of 0 throws
   * ArithmeticException, so a ratio needs a double cast and a zero check.
   */
  public int getSuggestions_agreed() {
    return realmGet$suggestions_agreed();
  }

  public void setSuggestions_agreed(int suggestions_agreed) {
    realmSet$suggestions_agreed(suggestions_agreed);
  }

  public int getSuggestions_total() {
    return realmGet$suggestions_total();
  }

  public void setSuggestions_total(int suggestions_total) {
    realmSet$suggestions_total(suggestions_total);
  }

  public int getLevel() {
    return realmGet$level();
  }

  public void setLevel(int level) {
    realmSet$level(level);
  }

  /**
   * Kept as one String; nothing here parses or splits it.
   */
  public String getSecurity_capabilities() {
    return realmGet$security_capabilities();
  }

  public void setSecurity_capabilities(String security_capabilities) {
    realmSet$security_capabilities(security_capabilities);
  }

  /**
   * The raw RealmList return type means the typed getter performs an unchecked conversion.
   */
  @Override public RealmList realmGet$attributes() {
    return attributes;
  }

  @Override public RealmList realmGet$bssid() {
    return bssid;
  }

  @Override public Category realmGet$category() {
    return category;
  }

  @Override public City realmGet$city() {
    return city;
  }

  @Override public String realmGet$comments() {
    return comments;
  }

  @Override public String realmGet$country_code() {
    return country_code;
  }

  @Override public boolean realmGet$favourite() {
    return favourite;
  }

  @Override public String realmGet$favourited() {
    return favourited;
  }

  @Override public String realmGet$first_seen() {
    return first_seen;
  }

  @Override public FoursquareData realmGet$foursquare_data() {
    return foursquare_data;
  }

  @Override public Boolean realmGet$has_passwords() {
    return has_passwords;
  }

  @Override public String realmGet$id() {
    return id;
  }

  @Override public String realmGet$last_seen() {
    return last_seen;
  }

  @Override public double realmGet$latitude() {
    return latitude;
  }

  @Override public int realmGet$level() {
    return level;
  }

  @Override public double realmGet$longitude() {
    return longitude;
  }

  @Override public MyLastSuggestion realmGet$my_last_suggestion() {
    return my_last_suggestion;
  }

  @Override public RealmList realmGet$networks() {
    return networks;
  }

  @Override public int realmGet$no_users() {
    return no_users;
  }

  @Override public RealmList realmGet$passwords() {
    return passwords;
  }

  @Override public Boolean realmGet$passwords_sharing_disabled() {
    return passwords_sharing_disabled;
  }

  @Override public double realmGet$performance_index() {
    return performance_index;
  }

  @Override public double realmGet$quality_score() {
    return quality_score;
  }

  @Override public Boolean realmGet$secure() {
    return secure;
  }

  @Override public String realmGet$security_capabilities() {
    return security_capabilities;
  }

  @Override public RealmList realmGet$ssid() {
    return ssid;
  }

  @Override public Boolean realmGet$suggested_by_me() {
    return suggested_by_me;
  }

  @Override public int realmGet$suggestions_agreed() {
    return suggestions_agreed;
  }

  @Override public int realmGet$suggestions_total() {
    return suggestions_total;
  }

  @Override public String realmGet$type() {
    return type;
  }

  @Override public String realmGet$url() {
    return url;
  }

  @Override public String realmGet$website_url() {
    return website_url;
  }

  /**
   * The list setters take a raw RealmList, so a list of the wrong element type is accepted and fails
   * only when its elements are read.
   */
  public void realmSet$attributes(RealmList attributes) {
    this.attributes = attributes;
  }

  /**
   * Replaces the whole list reference rather than merging into the previous list. Passing null
   * leaves the unmanaged instance with no bssid list.
   */
  public void realmSet$bssid(RealmList bssid) {
    this.bssid = bssid;
  }

  @Override public void realmSet$category(Category category) {
    this.category = category;
  }

  @Override public void realmSet$city(City city) {
    this.city = city;
  }

  @Override public void realmSet$comments(String comments) {
    this.comments = comments;
  }

  @Override public void realmSet$country_code(String country_code) {
    this.country_code = country_code;
  }

  @Override public void realmSet$favourite(boolean favourite) {
    this.favourite = favourite;
  }

  @Override public void realmSet$favourited(String favourited) {
    this.favourited = favourited;
  }

  @Override public void realmSet$first_seen(String first_seen) {
    this.first_seen = first_seen;
  }

  @Override public void realmSet$foursquare_data(FoursquareData foursquare_data) {
    this.foursquare_data = foursquare_data;
  }

  @Override public void realmSet$has_passwords(Boolean has_passwords) {
    this.has_passwords = has_passwords;
  }

  /**
   * Plain assignment; nothing here requires id to be non-null or unique.
   */
  public void realmSet$id(String id) {
    this.id = id;
  }

  @Override public void realmSet$last_seen(String last_seen) {
    this.last_seen = last_seen;
  }

  /**
   * Accepts any double, including NaN or values outside the usual latitude range, because there is
   * no range check. realmSet$longitude below behaves the same way.
   */
  @Override public void realmSet$latitude(double latitude) {
    this.latitude = latitude;
  }

  @Override public void realmSet$level(int level) {
    this.level = level;
  }

  @Override public void realmSet$longitude(double longitude) {
    this.longitude = longitude;
  }

  @Override public void realmSet$my_last_suggestion(MyLastSuggestion my_last_suggestion) {
    this.my_last_suggestion = my_last_suggestion;
  }

  /**
   * Keeps the caller's list by reference. On an unmanaged instance, later edits to that list show
   * through getNetworks.
   */
  public void realmSet$networks(RealmList networks) {
    this.networks = networks;
  }

  @Override public void realmSet$no_users(int no_users) {
    this.no_users = no_users;
  }

  /**
   * Same by-reference rule as networks: on an unmanaged instance the passwords list is shared with
   * whoever passed it in.
   */
  public void realmSet$passwords(RealmList passwords) {
    this.passwords = passwords;
  }

  @Override public void realmSet$passwords_sharing_disabled(Boolean passwords_sharing_disabled) {
    this.passwords_sharing_disabled = passwords_sharing_disabled;
  }

  @Override public void realmSet$performance_index(double performance_index) {
    this.performance_index = performance_index;
  }

  @Override public void realmSet$quality_score(double quality_score) {
    this.quality_score = quality_score;
  }

  @Override public void realmSet$secure(Boolean secure) {
    this.secure = secure;
  }

  @Override public void realmSet$security_capabilities(String security_capabilities) {
    this.security_capabilities = security_capabilities;
  }

  public void realmSet$ssid(RealmList ssid) {
    this.ssid = ssid;
  }

  @Override public void realmSet$suggested_by_me(Boolean suggested_by_me) {
    this.suggested_by_me = suggested_by_me;
  }

  @Override public void realmSet$suggestions_agreed(int suggestions_agreed) {
    this.suggestions_agreed = suggestions_agreed;
  }

  /**
   * Sets the total alone; suggestions_agreed is not adjusted or compared.
   */
  @Override public void realmSet$suggestions_total(int suggestions_total) {
    this.suggestions_total = suggestions_total;
  }

  @Override public void realmSet$type(String type) {
    this.type = type;
  }

  @Override public void realmSet$url(String url) {
    this.url = url;
  }

  /**
   * Stored as a plain String with no URL parsing or validation.
   */
  @Override public void realmSet$website_url(String website_url) {
    this.website_url = website_url;
  }
}
