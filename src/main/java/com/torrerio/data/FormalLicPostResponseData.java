/*
 * Holds the license text and the return id used later for release.
 */
package com.torrerio.data;

class FormalLicPostResponseData {
  public String returnId="";
  public String license="";
}
