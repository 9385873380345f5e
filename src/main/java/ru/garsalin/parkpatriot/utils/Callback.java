/*
 * Reports a result of type T through onSuccess, or a failure through onError.
 */
package ru.garsalin.parkpatriot.utils;

public interface Callback<T> {
	void onSuccess(T result) throws Exception;
	void onError(Throwable exception);
}
