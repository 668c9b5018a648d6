package com.obrelin.login.business.macro

/**
 * Base of the decorators around the login engine: it holds the wrapped ManagerInterface, which
 * every override forwards to.
 */
abstract class DecoratorShape(protected val managerInterface: ManagerInterface?) : ManagerInterface
