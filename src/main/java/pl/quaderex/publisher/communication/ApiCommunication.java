package pl.quaderex.publisher.communication;

/**
 * The publisher's API client; the booklet download creates one and calls nothing on it.
 */
public class ApiCommunication {
}
