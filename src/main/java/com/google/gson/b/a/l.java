/*
 * Turns a serializer object, a deserializer object or both into a v. A direction with no such
 * object falls back to a delegate adapter, which gson.a returns when given the skipPast factory e
 * and the type d. The delegate is fetched on first use and cached in g. b_2 is the factory that
 * matches requested types and builds an l around the registered object.
 */
package com.google.gson.b.a;

import com.google.gson.r;
import com.google.gson.s;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.v;
import com.google.gson.w;

import java.io.IOException;

public final class l<T>
  extends v<T>
{
  private final s<T> b;
  private final com.google.gson.k<T> c;
  final com.google.gson.f a;
  private final com.google.gson.c.a_2<T> d;
  private final w e;
  private final a_2 f = new a_2();
  private v<T> g;
  
  public l(s<T> serializer, com.google.gson.k<T> deserializer, com.google.gson.f gson, com.google.gson.c.a_2<T> typeToken, w skipPast)
  {
    this.b = serializer;
    this.c = deserializer;
    this.a = gson;
    this.d = typeToken;
    this.e = skipPast;
  }
  
  @Override
  public T b(JsonReader reader)
    throws IOException
  {
    Object result;
    if (this.c == null)
    {
      result = b().b(reader);
    }
    else
    {
      com.google.gson.l element = com.google.gson.b.j.a(reader);
      // When element.j() is true, the deserializer is not called and null is returned.
      result = element.j() ? null : this.c.a(element, this.d.b(), this.f);
    }
    return (T)result;
  }
  
  @Override
  public void a(JsonWriter writer, T value)
    throws IOException
  {
    if (this.b == null) {
      b().a(writer, value);
    } else if (value == null) {
      // Null values are written as JSON null without calling the serializer.
      writer.nullValue();
    } else {
      com.google.gson.b.j.a(this.b.a(value, this.d.b(), this.f), writer);
    }
  }
  
  private v<T> b()
  {
    v<T> adapter = this.g;
    if (adapter == null)
    {
      // Fetched only on the first fallback use, then reused from g by later calls.
      adapter = this.a.a(this.e, this.d);
      this.g = adapter;
    }
    return adapter;
  }
  
  public static w a(com.google.gson.c.a_2<?> typeToken, Object typeAdapter)
  {
    // True when the token's type is a plain Class, such as List.class but not List<String>; then
    // b_2 also matches parameterized requests with that raw class.
    boolean matchRawType = typeToken.b() == typeToken.a();
    return new b_2(typeAdapter, typeToken, matchRawType, null);
  }
  
  private static final class b_2
    implements w
  {
    private final com.google.gson.c.a_2<?> a;
    private final boolean b;
    private final Class<?> c;
    private final s<?> d;
    private final com.google.gson.k<?> e;
    
    b_2(Object typeAdapter, com.google.gson.c.a_2<?> exactType, boolean matchRawType, Class<?> hierarchyType)
    {
      // An object implementing both interfaces fills both directions; one implementing neither
      // leaves both null, and b.a_2.a is then passed false.
      this.d = typeAdapter instanceof s ? (s<?>)typeAdapter : null;
      this.e = typeAdapter instanceof com.google.gson.k ? (com.google.gson.k<?>)typeAdapter : null;
      com.google.gson.b.a_2.a((this.d != null) || (this.e != null));
      this.a = exactType;
      this.b = matchRawType;
      this.c = hierarchyType;
    }
    
    @Override
    public <T> v<T> a(com.google.gson.f gson, com.google.gson.c.a_2<T> typeToken)
    {
      // With an exact type, this matches equal tokens, or, when matchRawType is set, any token
      // whose raw class is that type, so registering for List.class matches a request for
      // List<String>. Without an exact type, it matches any subtype of c.
      boolean matches = this.a != null
        ? (this.a.equals(typeToken)) || ((this.b) && (this.a.b() == typeToken.a()))
        : this.c.isAssignableFrom(typeToken.a());
      return matches ? new l(this.d, this.e, gson, typeToken, this) : null;
    }
  }
  
  private final class a_2
    implements com.google.gson.j, r
  {}
}
