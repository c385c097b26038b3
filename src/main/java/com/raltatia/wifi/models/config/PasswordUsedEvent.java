package com.raltatia.wifi.models.config;

/**
 * Posted when a shared password is tried: its id, which success or failure is reported against,
 * and its text.
 */
public class PasswordUsedEvent
{
  private final String passwordId;
  private final String password;

  public PasswordUsedEvent(String passwordId, String password)
  {
    this.passwordId = passwordId;
    this.password = password;
  }

  public String getPasswordId()
  {
    return passwordId;
  }

  // The id of the password used.
  public String getUsedPassword()
  {
    return passwordId;
  }

  public String getPassword()
  {
    return password;
  }
}
