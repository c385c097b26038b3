/*
 * Stores one password entry as a Realm object: several strings, three nullable Boolean flags, a
 * double score, and single references to Author, Vote and Connection objects. Public accessors
 * route through the realmGet$/realmSet$ methods so that a Realm proxy can supply values in place
 * of the plain fields. The eleven-argument constructor injects the proxy context first and then
 * assigns every field through those accessors.
 */
package com.raltatia.wifi.models.realm;

import io.realm.PasswordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Password
    extends RealmObject
    implements PasswordRealmProxyInterface {

  private String url;
  private String id;
  private String text;
  private Author author;
  private String created;
  /**
   * mine, my_last_vote and user_created are boxed, so each can be null, true or false. Unboxing a
   * null one into a boolean, as in if (getMine()), throws NullPointerException.
   */
  private Boolean mine;
  private Boolean my_last_vote;
  /**
   * A primitive double, so it defaults to 0.0 and is never null.
   */
  private double score;
  private Boolean user_created;
  /**
   * votes and connections each hold one object reference, not a list, and stay null until set.
   */
  private Vote votes;
  private Connection connections;

  public Password() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * All arguments are positional. url, id, text and created are adjacent Strings, so swapping two
   * of them still compiles and silently stores the values in the wrong fields.
   */
  public Password(String url, String id, String text, Author author, String created, Boolean mine,
      Boolean my_last_vote, double score, Boolean user_created, Vote votes,
      Connection connections) {
    // The setters below each write a separate field, so their order among themselves does not
    // matter. The context injection must stay ahead of them because on a proxy they go to the
    // overriding accessors.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$url(url);
    realmSet$id(id);
    realmSet$text(text);
    realmSet$author(author);
    realmSet$created(created);
    realmSet$mine(mine);
    realmSet$my_last_vote(my_last_vote);
    realmSet$score(score);
    realmSet$user_created(user_created);
    realmSet$votes(votes);
    realmSet$connections(connections);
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

  public String getText() {
    return realmGet$text();
  }

  public void setText(String text) {
    realmSet$text(text);
  }

  public Author getAuthor() {
    return realmGet$author();
  }

  public void setAuthor(Author author) {
    realmSet$author(author);
  }

  public String getCreated() {
    return realmGet$created();
  }

  public void setCreated(String created) {
    realmSet$created(created);
  }

  public Boolean getMine() {
    return realmGet$mine();
  }

  public void setMine(Boolean mine) {
    realmSet$mine(mine);
  }

  public Boolean getMy_last_vote() {
    return realmGet$my_last_vote();
  }

  public void setMy_last_vote(Boolean my_last_vote) {
    realmSet$my_last_vote(my_last_vote);
  }

  public double getScore() {
    return realmGet$score();
  }

  public void setScore(double score) {
    realmSet$score(score);
  }

  public Boolean getUser_created() {
    return realmGet$user_created();
  }

  public void setUser_created(Boolean user_created) {
    realmSet$user_created(user_created);
  }

  public Vote getVotes() {
    return realmGet$votes();
  }

  public void setVotes(Vote votes) {
    realmSet$votes(votes);
  }

  public Connection getConnections() {
    return realmGet$connections();
  }

  public void setConnections(Connection connections) {
    realmSet$connections(connections);
  }

  @Override public Author realmGet$author() {
    return author;
  }

  @Override public Connection realmGet$connections() {
    return connections;
  }

  @Override public String realmGet$created() {
    return created;
  }

  @Override public String realmGet$id() {
    return id;
  }

  @Override public Boolean realmGet$mine() {
    return mine;
  }

  @Override public Boolean realmGet$my_last_vote() {
    return my_last_vote;
  }

  @Override public double realmGet$score() {
    return score;
  }

  @Override public String realmGet$text() {
    return text;
  }

  @Override public String realmGet$url() {
    return url;
  }

  @Override public Boolean realmGet$user_created() {
    return user_created;
  }

  @Override public Vote realmGet$votes() {
    return votes;
  }

  @Override public void realmSet$author(Author author) {
    this.author = author;
  }

  @Override public void realmSet$connections(Connection connections) {
    this.connections = connections;
  }

  @Override public void realmSet$created(String created) {
    this.created = created;
  }

  public void realmSet$id(String id) {
    this.id = id;
  }

  @Override public void realmSet$mine(Boolean mine) {
    this.mine = mine;
  }

  @Override public void realmSet$my_last_vote(Boolean my_last_vote) {
    this.my_last_vote = my_last_vote;
  }

  @Override public void realmSet$score(double score) {
    this.score = score;
  }

  @Override public void realmSet$text(String text) {
    this.text = text;
  }

  @Override public void realmSet$url(String url) {
    this.url = url;
  }

  @Override public void realmSet$user_created(Boolean user_created) {
    this.user_created = user_created;
  }

  @Override public void realmSet$votes(Vote votes) {
    this.votes = votes;
  }
}
