package app.task2

/** The OpenID public-key fetch by key id (TaskDispatcher kind 0); its class name is that fetch's log tag. */
class OpenIdKeyFetcher
