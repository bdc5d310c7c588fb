// Stand-in for the Facebook SDK's GraphResponse (the sign-in service doesn't run here).
package com.facebook;

/**
 * The response to a Graph request; the answered object is handed to the callback itself.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
