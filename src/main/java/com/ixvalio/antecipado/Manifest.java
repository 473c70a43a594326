/*
 * Holds the custom C2D_MESSAGE permission name, prefixed with the application ID.
 */
package com.ixvalio.antecipado;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.sonaesierra.chegadefila.new.permission.C2D_MESSAGE";
  }
}
