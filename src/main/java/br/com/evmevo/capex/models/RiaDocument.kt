/*
 * Describes one document by id, name, estimated size and optional content.
 */
package br.com.evmevo.capex.models

data class RiaDocument(
    val document: String?,
    val documentId: Long,
    val documentName: String,
    val estimateDocumentSize: Double
)
