/*
 * Creates a reflective JSON adapter for any non-primitive class. The factory method gathers the
 * included fields of the class and of each superclass into an ordered map. Each key is a JSON name
 * and each value is a b_2 that reads or writes one field. a_2 then reads and writes whole objects
 * by walking that map, and it creates each instance first through the constructor obtained for the
 * type. Inclusion is decided by fieldFilter, names come from the a.c annotation or from
 * namingStrategy, and each field's adapter comes from a b_2 annotation through d or else from
 * gson. The map is built once per factory call and is only read afterwards.
 */
package com.google.gson.b.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.t;
import com.google.gson.v;
import com.google.gson.w;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class i
  implements w
{
  private final com.google.gson.b.c a;
  private final com.google.gson.e b;
  private final com.google.gson.b.d c;
  private final d d;
  
  public i(com.google.gson.b.c constructorFactory, com.google.gson.e namingStrategy, com.google.gson.b.d fieldFilter, d annotationAdapterFactory)
  {
    this.a = constructorFactory;
    this.b = namingStrategy;
    this.c = fieldFilter;
    this.d = annotationAdapterFactory;
  }
  
  /**
   * Uses this factory's own fieldFilter; the static form below lets a caller supply a different
   * one.
   */
  public boolean a(Field field, boolean serialize)
  {
    return a(field, serialize, this.c);
  }
  
  static boolean a(Field field, boolean serialize, com.google.gson.b.d fieldFilter)
  {
    // Returns true only when both fieldFilter.a calls return false, the first on the field's
    // declared type and the second on the Field itself; serialize picks the direction, so a field
    // can be kept for writing yet dropped for reading.
    return (!fieldFilter.a(field.getType(), serialize)) && (!fieldFilter.a(field, serialize));
  }
  
  /**
   * Lists the JSON names for a field, primary name first. Without the a.c annotation the single
   * name comes from namingStrategy. With it, the annotation's a() value leads and its b()
   * alternates follow in order, e.g. a() "id" with b() {"ID", "_id"} gives [id, ID, _id].
   */
  private List<String> a(Field field)
  {
    com.google.gson.a.c annotation = field.getAnnotation(com.google.gson.a.c.class);
    List names;
    if (annotation == null)
    {
      names = Collections.singletonList(this.b.a(field));
      return names;
    }
    String name = annotation.a();
    String[] alternates = annotation.b();
    if (alternates.length == 0) {
      return Collections.singletonList(name);
    }
    names = new ArrayList(alternates.length + 1);
    names.add(name);
    int count = alternates.length;
    int index = 0;
    while (index < count)
    {
      String alternate = alternates[index];
      names.add(alternate);
      index += 1;
    }
    return names;
  }
  
  @Override
  public <T> v<T> a(com.google.gson.f gson, com.google.gson.c.a_2<T> typeToken)
  {
    Class<? super T> rawType = typeToken.a();
    // Only primitive classes fail this test, so int.class and the like get null and are left to
    // other factories; interfaces and arrays pass.
    if (!Object.class.isAssignableFrom(rawType)) {
      return null;
    }
    // The instance constructor and the bound-field map are made once here and shared by every read
    // and write through the returned adapter.
    return new a_2(this.a.a(typeToken), a(gson, typeToken, rawType));
  }
  
  /**
   * Builds the b_2 for one field under one JSON name. An adapter from the b_2 annotation through d
   * wins; with no annotation, or when d returns null, gson supplies the adapter for the field
   * type.
   */
  private b_2 a(final com.google.gson.f gson, final Field field, String name, final com.google.gson.c.a_2<?> fieldType, boolean serialize, boolean deserialize)
  {
    final boolean isPrimitive = com.google.gson.b.i.a(fieldType.a());
    com.google.gson.a.b_2 annotation = field.getAnnotation(com.google.gson.a.b_2.class);
    v annotatedAdapter = null;
    if (annotation != null) {
      annotatedAdapter = this.d.a(this.a, gson, fieldType, annotation);
    }
    final boolean hasAnnotatedAdapter = annotatedAdapter != null;
    final v typeAdapter = annotatedAdapter == null ? gson.a(fieldType) : annotatedAdapter;
    return new b_2(name, serialize, deserialize)
    {
      @Override
      void a(JsonWriter writer, Object value)
        throws IOException, IllegalAccessException
      {
        Object fieldValue = field.get(value);
        // An annotation-supplied adapter is used as is; otherwise each write wraps typeAdapter in
        // a new m given gson and the field's declared type.
        v adapter = hasAnnotatedAdapter ? typeAdapter : new m(gson, typeAdapter, fieldType.b());
        adapter.a(writer, fieldValue);
      }
      
      @Override
      void a(JsonReader reader, Object value)
        throws IOException, IllegalAccessException
      {
        // Reads always go through typeAdapter directly, never through m.
        Object fieldValue = typeAdapter.b(reader);
        // primitive fields keep their default when the JSON value is null
        if ((fieldValue != null) || (!isPrimitive)) {
          field.set(value, fieldValue);
        }
      }
      
      @Override
      public boolean a(Object value)
        throws IllegalAccessException
      {
        // A field is written only when it is marked serialized and its value is not the very
        // object being written, so a field pointing back at its owner is left out.
        return (this.i) && (field.get(value) != value);
      }
    };
  }
  
  /**
   * Walks from rawType up through each superclass until Object, binding every included field. The
   * LinkedHashMap keeps subclass fields ahead of superclass fields, with each class's fields in
   * getDeclaredFields order, and a_2 writes in that order.
   */
  private Map<String, b_2> a(com.google.gson.f gson, com.google.gson.c.a_2<?> typeToken, Class<?> rawType)
  {
    Map<String, b_2> result = new LinkedHashMap<String, b_2>();
    // An interface has no superclass, so the walk below could never reach Object; an interface
    // gets no bound fields.
    if (rawType.isInterface()) {
      return result;
    }
    // Kept as the starting type for the error message, since typeToken is replaced at each step
    // up.
    Type declaredType = typeToken.b();
    while (rawType != Object.class)
    {
      for (Field field : rawType.getDeclaredFields())
      {
        boolean serialize = a(field, true);
        boolean deserialize = a(field, false);
        // Fields excluded in both directions get no entry and are never made accessible.
        if ((!serialize) && (!deserialize)) {
          continue;
        }
        // Needed for private fields; a_2 relies on it and treats a later IllegalAccessException as
        // unreachable.
        field.setAccessible(true);
        Type fieldType = com.google.gson.b.b_2.a(typeToken.b(), rawType, field.getGenericType());
        List<String> names = a(field);
        b_2 previous = null;
        int size = names.size();
        int index = 0;
        while (index < size)
        {
          String name = names.get(index);
          // alternate names are only used for reading
          if (index != 0) {
            serialize = false;
          }
          // Every name, primary or alternate, maps to its own b_2 over the same Field.
          b_2 replaced = result.put(name, a(gson, field, name, com.google.gson.c.a_2.a(fieldType), serialize, deserialize));
          // previous keeps the first entry that any of this field's names displaced. Example: a
          // subclass field "x" is bound first, then a superclass field also named "x" displaces
          // it, previous becomes that entry, and the check below throws.
          if (previous != null) {
            replaced = previous;
          }
          index += 1;
          previous = replaced;
        }
        if (previous != null) {
          throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.h);
        }
      }
      // Steps to the superclass, built from getGenericSuperclass passed through b.b_2.a with the
      // current type, so the next pass binds that class's fields.
      typeToken = com.google.gson.c.a_2.a(com.google.gson.b.b_2.a(typeToken.b(), rawType, rawType.getGenericSuperclass()));
      rawType = typeToken.a();
    }
    return result;
  }
  
  /**
   * Binds one JSON name to one field: h is the name, i says whether it is written and j whether it
   * is read. The three abstract methods read into an instance, write from one, and decide whether
   * to write.
   */
  static abstract class b_2
  {
    final String h;
    final boolean i;
    final boolean j;
    
    protected b_2(String name, boolean serialized, boolean deserialized)
    {
      this.h = name;
      this.i = serialized;
      this.j = deserialized;
    }
    
    abstract void a(JsonReader reader, Object value)
      throws IOException, IllegalAccessException;
    
    abstract void a(JsonWriter writer, Object value)
      throws IOException, IllegalAccessException;
    
    abstract boolean a(Object value)
      throws IllegalAccessException;
  }
  
  /**
   * Reads and writes a whole object through the shared bound-field map, creating each instance
   * with a.a() before any field is read.
   */
  public static final class a_2<T>
    extends v<T>
  {
    private final com.google.gson.b.h<T> a;
    private final Map<String, b_2> b;
    
    a_2(com.google.gson.b.h<T> constructor, Map<String, b_2> boundFields)
    {
      this.a = constructor;
      this.b = boundFields;
    }
    
    @Override
    public T b(JsonReader reader)
      throws IOException
    {
      if (reader.peek() == JsonToken.NULL)
      {
        reader.nextNull();
        return null;
      }
      // The instance exists before parsing starts, so fields absent from the JSON keep whatever
      // the constructor left in them.
      T instance = this.a.a();
      try
      {
        reader.beginObject();
        while (reader.hasNext())
        {
          String name = reader.nextName();
          b_2 boundField = this.b.get(name);
          // Unknown names and read-excluded fields are skipped whole. A name seen twice is applied
          // twice, so the last value wins; the same happens when a primary name and an alternate
          // both appear.
          if ((boundField == null) || (!boundField.j)) {
            reader.skipValue();
          } else {
            boundField.a(reader, instance);
          }
        }
      }
      catch (IllegalStateException e)
      {
        // An IllegalStateException from the reader, such as beginObject meeting a non-object, is
        // rethrown wrapped in t.
        throw new t(e);
      }
      catch (IllegalAccessException e)
      {
        // Every bound field was made accessible when bound, so this case is treated as
        // unreachable.
        throw new AssertionError(e);
      }
      reader.endObject();
      return instance;
    }
    
    @Override
    public void a(JsonWriter writer, T value)
      throws IOException
    {
      if (value == null)
      {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      try
      {
        // Alternate-name entries have i false, so each field is written at most once, under its
        // primary name.
        for (b_2 boundField : this.b.values())
        {
          if (boundField.a(value))
          {
            writer.name(boundField.h);
            boundField.a(writer, value);
          }
        }
      }
      catch (IllegalAccessException e)
      {
        throw new AssertionError(e);
      }
      writer.endObject();
    }
  }
}
