/*
 * Declares a serializable, iterable group of identifying principals for one subject, with lookups
 * for the primary one, by type and by realm name, views as a list or set, and an emptiness check.
 */
package com.elmera.payment.android.common.crypto.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 认证主体集合
 * 
 * <pre>
 *       ．一个用户（或者逻辑上讲：一个主体）。也就是说：一个用户可能有一个或者多个"标识"，其中往往有一个主要的标识，通常称之为主要身份标识。
 *       ．可能有任意数量的次要标识，比如，用户名，邮箱地址，等等。
 *       ．一般作为身份证明 -- 比如一些密码，手机密码等。
 *       ．一个或多个域（一个域可能叫"subject"，"auth 机制"' 邮箱认证，等）。
 *       .意味着用户为了识别自身，他可以使用一个或多个域 -- 不应当只需要一个在用户登录后解释这些用户身份证明，这也可能是通过一个登录序列的多个步骤而完成的；
 * </pre>
 */
public interface PrincipalCollection extends Iterable, Serializable {

	Object getPrimaryPrincipal();

	<T> T oneByType(Class<T> type);

	<T> Collection<T> byType(Class<T> type);

	List asList();

	Set asSet();

	Collection fromRealm(String realmName);

	Set<String> getRealmNames();

	boolean isEmpty();
}
