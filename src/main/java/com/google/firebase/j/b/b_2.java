package com.google.firebase.j.b;

import c.a.b.a.e.f;

public interface b_2 {
  /**
   * Callers choose forceSDKUpdateCheck on every call; this interface sets no default for it.
   */
  f<com.google.firebase.j.a_2> b(boolean forceSDKUpdateCheck);

  void a(a_2 record);
}
