/*
 * Declares encryption and decryption under a caller-supplied key, either on whole byte arrays
 * returning a ByteSource or streamed from an input to an output stream; each may throw
 * CryptoException.
 */
package com.elmera.payment.android.common.crypto;

import org.apache.shiro.crypto.CryptoException;
import org.apache.shiro.util.ByteSource;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * interface CipherService - 加密服务
 */
public interface CipherService 
{
	ByteSource encrypt(byte[] plaintext, byte[] key)throws CryptoException;
	
	void encrypt(InputStream in, OutputStream out, byte[] key)throws CryptoException;
	
    ByteSource decrypt(byte[] ciphertext, byte[] key)throws CryptoException;

    void decrypt(InputStream in, OutputStream out, byte[] decryptionKey)throws CryptoException;

}
