/*
 * Builds a suggestion model from a JSON object, copying each known key into a field and exposing
 * read accessors plus alias accessors that forward to them. Parsing happens once, in the
 * JSONObject constructor. Each key sits in its own try block, so a missing or mistyped key leaves
 * only that field at its default and logs the error under TAG, while the remaining keys are still
 * read. The vote is the only field with a setter, and setMyLastVote and setUserVote both write the
 * same myLastVote field.
 */
package com.raltatia.wifi.models;

import com.raltatia.wifi.utils.MessageUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion
{

  /**
   * Log tag passed to MessageUtils.logError with every exception caught while parsing.
   */
  public static final String TAG = Suggestion.class.getSimpleName();
  // URL string of the suggestion.
  private String url;
  // Suggestion ID.
  private String id;
  // The text of the suggestion.
  private String text;
  // Suggestion author.
  private Author author;
  // Creation date.
  private String created;
  // Indicator if the suggestion was created by the user.
  private boolean mine;
  // The user's last vote.
  private Boolean myLastVote;
  // Suggestion score.
  private float score;
  /**
   * Read from the "user_created" key, separate from mine, which comes from "is_mine".
   */
  private boolean userCreated;
  // Up and down vote counts.
  private Votes votes;
  // Connection success and failure counts.
  private Connections connections;

  /**
   * Leaves every field at its Java default: null references, false for the booleans, and 0 for
   * score.
   */
  public Suggestion()
  {

  }

  public Suggestion(JSONObject jsonObject)
  {
    // With a null object nothing is parsed, and the instance matches one built by the no-argument
    // constructor.
    if (jsonObject != null)
    {
      try
      {
        this.url = jsonObject.getString("url");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        this.id = jsonObject.getString("id");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        this.text = jsonObject.getString("text");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }

      try
      {
        // The author is built only if the nested object and both of its keys are present; if
        // "display_name" is missing, author stays null even though "picture_url" was read.
        JSONObject authorObject = jsonObject.getJSONObject("author");
        String pictureUrl = authorObject.getString("picture_url");
        String displayName = authorObject.getString("display_name");
        this.author = new Author(pictureUrl, displayName);
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        this.created = jsonObject.getString("created");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        this.mine = jsonObject.getBoolean("is_mine");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        // myLastVote is a Boolean, so it stays null when the key is absent or not a boolean;
        // org.json's getBoolean also accepts the strings "true" and "false".
        this.myLastVote = jsonObject.getBoolean("my_last_vote");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        // The score is read as a number or numeric string and then narrowed to a float.
        this.score = (float) jsonObject.getDouble("score");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        this.userCreated = jsonObject.getBoolean("user_created");
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        // Both counts must be present for votes to be set; getInt narrows a fractional number, so
        // 3.7 is stored as 3.
        JSONObject authorObject = jsonObject.getJSONObject("votes");
        int up = authorObject.getInt("up");
        int down = authorObject.getInt("down");
        this.votes = new Votes(up, down);
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
      try
      {
        // Same all-or-nothing rule: connections stays null unless both "successes" and "failures"
        // are read.
        JSONObject authorObject = jsonObject.getJSONObject("connections");
        int successes = authorObject.getInt("successes");
        int failures = authorObject.getInt("failures");
        this.connections = new Connections(successes, failures);
      }
      catch (JSONException e)
      {
        MessageUtils.logError(TAG, e);
      }
    }
  }

  public String getId()
  {
    return id;
  }

  public String getText()
  {
    return text;
  }

  public Author getAuthor()
  {
    return author;
  }

  public String getCreated()
  {
    return created;
  }

  public Boolean getMyLastVote()
  {
    return myLastVote;
  }

  public void setMyLastVote(Boolean myLastVote)
  {
    this.myLastVote = myLastVote;
  }

  public Votes getVotes()
  {
    return votes;
  }

  public Connections getConnections()
  {
    return connections;
  }

  // Names the password list uses for the fields above.
  public String getPassword()
  {
    return getText();
  }

  public String getDate()
  {
    return getCreated();
  }

  public Author getAddedBy()
  {
    return getAuthor();
  }

  public Boolean getUserVote()
  {
    return getMyLastVote();
  }

  public void setUserVote(Boolean userVote)
  {
    // Writes through to myLastVote, so getMyLastVote and getUserVote always return the same value.
    setMyLastVote(userVote);
  }

  @Override
  public String toString()
  {
    // Each field goes on its own line, and string fields are wrapped in single quotes, so a null
    // id prints as mId='null'.
    return "Password{"
            + "\nmUrl='" + url + '\''
            + "\n, mId='" + id + '\''
            + "\n, mText='" + text + '\''
            + "\n, mAuthor=" + author
            + "\n, mCreated='" + created + '\''
            + "\n, mIsMine=" + mine
            + "\n, mMyLastVote=" + myLastVote
            + "\n, mScore=" + score
            + "\n, mUserCreated=" + userCreated
            + "\n, mVotes=" + votes
            + "\n, mConnections=" + connections
            + '}';
  }
}
