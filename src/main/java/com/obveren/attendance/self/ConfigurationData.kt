// kotlinx-serialization 1.7 keeps UnknownFieldException and MissingFieldException(String) internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obveren.attendance.self

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Three states are possible for showStudentAd: true, false, or null. A missing key decodes to
 * false, while an explicit null stays null.
 */
@Parcelize
@Serializable(with = ConfigurationData.ConfigurationDataSerializer::class)
data class ConfigurationData(
    @SerializedName("showStudentAd")
    val showStudentAd: Boolean? = false
): Parcelable {
    object ConfigurationDataSerializer: KSerializer<ConfigurationData> {
        override val descriptor =
            buildClassSerialDescriptor("com.obveren.attendance.self.ConfigurationData") {
                // Because the element is optional, input without this key is accepted and
                // deserialize keeps its starting value of false.
                element<Boolean?>("showStudentAd", isOptional = true)
            }

        override fun deserialize(decoder: Decoder):ConfigurationData{
            return decoder.decodeStructure(descriptor) {
                // Starting at false makes an absent key match the constructor default.
                var showStudentAd: Boolean? = false
                // When the format promises every element in declaration order, index 0 is read
                // directly and the index loop is skipped.
                if (decodeSequentially()) {
                    showStudentAd = decodeNullableSerializableElement(
                        descriptor, 0,
                        Boolean.serializer().nullable
                    )
                } else {
                    loop@while (true){
                        // The descriptor declares only index 0, so any other index throws
                        // UnknownFieldException.
                        when(val index = decodeElementIndex(descriptor)){
                            CompositeDecoder.DECODE_DONE -> break@loop
                            0 -> {
                                showStudentAd = decodeNullableSerializableElement(
                                    descriptor, index,
                                    Boolean.serializer().nullable
                                )
                            }
                            else -> throw UnknownFieldException(index)
                        }
                    }
                }
                // Example: the input {"showStudentAd":null} builds ConfigurationData(null), and {}
                // builds ConfigurationData(false).
                ConfigurationData(showStudentAd=showStudentAd)
            }
        }

        override fun serialize(encoder: Encoder, value: ConfigurationData) {
            encoder.encodeStructure(descriptor) {
                // The value is skipped only when it equals the default false and the encoder does
                // not ask for defaults. True and null are always written; for example, null !=
                // false, so null is emitted.
                if(value.showStudentAd != false || shouldEncodeElementDefault(descriptor, 0)){
                    // A non-null Boolean serializer is passed here because
                    // encodeNullableSerializableElement writes the null marker itself.
                    encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.showStudentAd)
                }
            }
        }
    }
}
