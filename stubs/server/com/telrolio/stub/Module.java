// Part of the local replacement of the app's servers (stubs/): one group of pages it answers.
package com.telrolio.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

interface Module {
    /** Answers the request and returns true when it is one of this module's pages. */
    boolean handle(HttpExchange exchange) throws IOException;
}
