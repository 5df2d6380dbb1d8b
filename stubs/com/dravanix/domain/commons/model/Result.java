/*
 * Stand-in for the server's commons module: results as io.vavr Either, Left = failure.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

public final class Result {

    private Result() {
    }

    public static <L, R> Either<L, R> success(R value) {
        return Either.right(value);
    }

    public static <L, R> Either<L, R> fail(L failure) {
        return Either.left(failure);
    }

    public static boolean hasFailed(Either<?, ?> result) {
        return result.isLeft();
    }

    public static <L> L getFailure(Either<L, ?> result) {
        return result.getLeft();
    }

    public static <R> R getSuccess(Either<?, R> result) {
        return result.get();
    }
}
