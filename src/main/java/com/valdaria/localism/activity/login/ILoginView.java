/*
 * Declares an empty interface with no methods for implementers to satisfy.
 */
package com.valdaria.localism.activity.login;

public interface ILoginView {
}
