/*
 * A hash's bytes, with the algorithm, salt and iteration count behind it.
 */
package com.elmera.payment.android.common.crypto.hash;

import org.apache.shiro.util.ByteSource;

/**
 * 加密散列接口
 */
public interface Hash extends ByteSource
{

	String getAlgorithmName();

	ByteSource getSalt();

	int getIterations();

}
