package com.elmera.payment.android.common.crypto;

import org.apache.shiro.crypto.DefaultBlockCipherService;

/**
 * A convenience subclass of {@link DefaultBlockCipherService DefaultBlockCipherService} that
 * uses the algorithm name &quot;AES&quot;.
 */
public class AesCipherService extends DefaultBlockCipherService {

    private static final String ALGORITHM_NAME = "AES";

    /**
     * Default constructor that sets its <code>algorithmName</code> to {@code AES}.
     */
    public AesCipherService() {
        // Only the algorithm name is fixed here; all other cipher settings come from
        // DefaultBlockCipherService.
        super(ALGORITHM_NAME);
    }

}
