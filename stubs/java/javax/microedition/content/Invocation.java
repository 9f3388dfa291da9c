/*
 * Stand-in for JSR-211's javax.microedition.content.Invocation (content handler API, not in any
 * package registry): a request to open a URL with the handler of the given id.
 */
package javax.microedition.content;

public class Invocation {
    String id;
    String url;

    public void setID(String id) {
        this.id = id;
    }

    public void setURL(String url) {
        this.url = url;
    }
}
