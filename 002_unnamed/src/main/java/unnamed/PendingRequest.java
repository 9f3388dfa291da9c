package unnamed;

/**
 * A discovery request of ServiceRegistryClient waiting for its DiscoveryNotify, kept under its
 * discovery id.
 */
final class PendingRequest {
}
