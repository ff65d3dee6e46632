package input

/** An open text input session, handed back by TaskDispatcher kind 10. */
class InputSession
