package com.galnotra.sdk.core.async

/** The handle an asynchronous SDK call returns. */
interface Task

/** The task of a call that ended before it started. */
object EmptyTask : Task

/** A task that holds the callback of its call. */
class ValueHolderTask<T>(val value: T?) : Task
