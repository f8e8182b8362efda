/*
 * Exception type the repository reports for application error code E001.
 */
package br.com.evmevo.capex.data

class UnauthenticatedException(message: String?) : Exception(message)
