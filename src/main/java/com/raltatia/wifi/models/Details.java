package com.raltatia.wifi.models;

/**
 * Contact details in mutable fields. Each starts as null until its setter is called.
 */
public class Details
{

  private String name;
  private String email;
  private String phone;
  private String address;
  private String website;

  /**
   * @return The name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name The name
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * @return The email
   */
  public String getEmail()
  {
    return email;
  }

  /**
   * @param email The email
   */
  public void setEmail(String email)
  {
    this.email = email;
  }

  /**
   * @return The phone
   */
  public String getPhone()
  {
    return phone;
  }

  /**
   * @param phone The phone
   */
  public void setPhone(String phone)
  {
    this.phone = phone;
  }

  /**
   * @return The address
   */
  public String getAddress()
  {
    return address;
  }

  /**
   * @param address The address
   */
  public void setAddress(String address)
  {
    this.address = address;
  }

  /**
   * @return The website
   */
  public String getWebsite()
  {
    return website;
  }

  /**
   * @param website The website
   */
  public void setWebsite(String website)
  {
    this.website = website;
  }

  // The password actions carry their request in the fields above: name is the action, phone the
  // access token, email the hotspot id, address the password and website the password id.
  public void setAction(String action)
  {
    setName(action);
  }

  public void setAccessToken(String accessToken)
  {
    setPhone(accessToken);
  }

  public void setUserToken(String userToken)
  {
    setPhone(userToken);
  }

  public void setHotspotId(String hotspotId)
  {
    setEmail(hotspotId);
  }

  public void setWifiId(String wifiId)
  {
    setEmail(wifiId);
  }

  public void setPassword(String password)
  {
    setAddress(password);
  }

  public void setPasswordId(String passwordId)
  {
    setWebsite(passwordId);
  }
}
