package api

/**
 * What each facade call (RemoteApiClient) gives back: the backend's answer, or the failure's message.
 * The nested names are the same two classes under the names some callers use.
 */
sealed class ApiResult<out T> {
    typealias Success<T> = ApiSuccess<T>
    typealias Failure<T> = ApiFailure<T>
    typealias Error<T> = ApiFailure<T>

    /** A call in progress is never a result, so nothing is of this type. */
    typealias Loading = Nothing
}

class ApiSuccess<out T>(@JvmField val data: T) : ApiResult<T>() {
    val value: T get() = data
}

class ApiFailure<out T>(@JvmField val error: String) : ApiResult<T>() {
    val message: String get() = error
    val reason: String get() = error
}

typealias ApiError<T> = ApiFailure<T>
