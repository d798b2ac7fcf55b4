// Stand-in for netroid written for this project: a response that could not be parsed.
package com.duowan.mobile.netroid;

public class ParseError extends NetroidError {

    public ParseError(NetworkResponse response) {
        super("unparseable response, status " + response.statusCode);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
