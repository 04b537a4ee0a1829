// kotlinx-serialization 1.7 keeps UnknownFieldException and MissingFieldException(String) internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obveren.attendance.self

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * All three fields are non-null strings without defaults, so each must appear in the input.
 */
@Serializable(MemberSessionData.MemberSessionDataSerializer::class)
data class MemberSessionData (
    val memberId: String,
    val collectionId: String,
    val token: String
) {
    object MemberSessionDataSerializer: KSerializer<MemberSessionData> {
        /**
         * Three required string elements, whose indices 0 to 2 follow this declaration order.
         */
        override val descriptor =
            buildClassSerialDescriptor("com.obveren.attendance.self.MemberSessionData") {
                element<String>("memberId")
                element<String>("collectionId")
                element<String>("token")
            }

        override fun deserialize(decoder: Decoder): MemberSessionData {
            return decoder.decodeStructure(descriptor) {
                // The locals are nullable only to record absence; decodeStringElement never
                // returns null, so a null here means the key was not seen.
                var memberId: String? = null
                var collectionId:String? = null
                var token:String? = null
                // On the sequential path every element is read in index order, so none can be
                // missing afterwards.
                if (decodeSequentially()) {
                    memberId = decodeStringElement(descriptor, 0)
                    collectionId = decodeStringElement(descriptor, 1)
                    token = decodeStringElement(descriptor, 2)
                } else {
                    // Keys may come in any order, and a repeated key keeps the last value read.
                    loop@ while (true) {
                        // An index outside 0 to 2 throws UnknownFieldException.
                        when (val index = decodeElementIndex(descriptor)) {
                            CompositeDecoder.DECODE_DONE -> break@loop
                            0 -> {
                                memberId = decodeStringElement(descriptor, index)
                            }
                            1 -> {
                                collectionId = decodeStringElement(descriptor, index)
                            }
                            2 -> {
                                token = decodeStringElement(descriptor, index)
                            }
                            else -> throw UnknownFieldException(index)
                        }
                    }
                }
                // The elvis checks run in argument order, so the first absent field among
                // memberId, collectionId and token is the one reported by MissingFieldException.
                MemberSessionData(
                    memberId = memberId ?: throw MissingFieldException("memberId"),
                    collectionId  = collectionId ?: throw MissingFieldException("collectionId"),
                    token = token ?: throw MissingFieldException("token")
                )
            }
        }

        /**
         * Each field is written as a string element at its descriptor index, in declaration order.
         */
        override fun serialize(encoder: Encoder, value: MemberSessionData) {
            return encoder.encodeStructure(descriptor){
                // The indices match the descriptor: 0 carries memberId and 1 carries collectionId.
                val memberIdIndex = 0
                val collectionIdIndex = 1
                // Index 2 matches the third descriptor element, "token".
                val tokenIndex = 2
                encodeStringElement(descriptor, memberIdIndex, value.memberId)
                encodeStringElement(descriptor,  collectionIdIndex, value.collectionId)
                encodeStringElement(descriptor, tokenIndex, value.token)
            }
        }
    }
}
