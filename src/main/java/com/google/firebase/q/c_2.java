package com.google.firebase.q;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a user agent string from the registered library versions.
 */
public class c_2 implements i {
  private final String a;
  private final d_2 b;

  c_2(Set<f> libraries, d_2 registrar) {
    // The library part is built once here, while the registrar's entries are read again on every
    // call to a().
    a = d(libraries);
    this.b = registrar;
  }

  public static com.google.firebase.components.d_2<i> b() {
    return com.google.firebase.components.d_2.a(i.class)
        .b(q.j(f.class))
        .e(container -> new c_2(container.b(f.class), d_2.a()))
        .c();
  }

  /**
   * Entries are written as name/version, separated by single spaces, with no trailing space. Two
   * entries give "x/1 y/2", and an empty set gives "". The order follows the set's iteration
   * order.
   */
  private static String d(Set<f> versions) {
    StringBuilder sb = new StringBuilder();
    Iterator<f> iterator = versions.iterator();
    while (iterator.hasNext()) {
      f version = iterator.next();
      sb.append(version.b()).append('/').append(version.c());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  // Columns are delimited by a space character. A column is formatted as name/version.
  @Override
  public String a() {
    // With an empty registrar no separator is added. If a is empty and the registrar is not, the
    // result starts with a space.
    if (b.b().isEmpty()) {
      return a;
    }
    return a + ' ' + d(b.b());
  }
}
