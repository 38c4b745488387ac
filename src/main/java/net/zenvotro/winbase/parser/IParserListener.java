/*
 * Callback for one backend answer, identified by request type and request code.
 */
package net.zenvotro.winbase.parser;

/**
 * Receives the answer to a request sent under a request code (ParserManager.addListener). It is
 * called on a worker thread; message is set only when the request failed before an answer came.
 */
public interface IParserListener {

    public void onResult(int type, int reqCode, Response response, String message);
}
