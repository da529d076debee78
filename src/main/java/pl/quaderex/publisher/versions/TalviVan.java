package pl.quaderex.publisher.versions;

/**
 * The talvivan flavour (application type 7): the library logs in through the publisher's own API
 * (UserModule), so it uses no custom authentication, no start title and no content warning.
 */
public class TalviVan extends AppVersion {
}
