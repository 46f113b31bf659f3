/*
 * Holds one Session reference in a package-visible final field.
 */
package ads.view;

public final class SessionHolder {
    final Session wrapped;

    public SessionHolder(Session session) {
        this.wrapped = session;
    }
}
