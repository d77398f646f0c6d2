package com.google.firebase.q;

import android.content.Context;

import com.google.firebase.components.q;

/**
 * Creates components that publish library version information.
 */
public class h {

  /**
   * The name and version are fixed when this component is created.
   */
  public static com.google.firebase.components.d_2<?> a(
      String libraryName, String libraryVersion) {

    return com.google.firebase.components.d_2.g(f.a(libraryName, libraryVersion), f.class);
  }

  /**
   * The version is computed by the caller's extractor from the Context the container supplies,
   * when the component is built.
   */
  public static com.google.firebase.components.d_2<?> b(
      String libraryName, a_2<Context> context) {
    return com.google.firebase.components.d_2.h(f.class)
        .b(q.i(Context.class))
        .e((e) -> f.a(libraryName, context.a(e.a(Context.class))))
        .c();
  }

  /**
   * This maps an object, here the Context, to a version string.
   */
  public interface a_2<T> {
    String a(T object);
  }
}
