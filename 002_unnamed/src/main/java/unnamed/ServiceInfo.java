package unnamed;

public class ServiceInfo {
	public String serviceName;
	public String provider;
	public String metadataEncoding;
	public byte[] metadata;

	public ServiceInfo(String serviceName, String provider, String metadataEncoding, byte[] metadata) {
		// Called for validation only: a provider that is not a valid localmsg URI throws
		// IllegalArgumentException.
		if (provider != null)
			LocalUri.extractHost(provider);
		// Because && binds tighter than ||, this throws when the name is null or when metadata
		// comes without an encoding. The name must be 1 to 255 characters.
		if (metadata != null && metadataEncoding == null || serviceName == null)
			throw new NullPointerException("Missing metadata encoding");
		if (serviceName.length() == 0)
			throw new IllegalArgumentException("Empty string parameter");
		if (serviceName.length() > 255)
			throw new IllegalArgumentException("Service name too long");
		this.serviceName = serviceName;
		this.provider = provider;
		this.metadataEncoding = metadataEncoding;
		this.metadata = metadata;
	}

	public ServiceInfo() {
	}
}
