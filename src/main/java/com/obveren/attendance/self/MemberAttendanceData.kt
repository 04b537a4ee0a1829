// kotlinx-serialization 1.7 keeps UnknownFieldException and MissingFieldException(String) internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obveren.attendance.self

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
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
 * Every field is nullable but none has a default. The serializer therefore requires each key to be
 * present in the input, and an explicit null is accepted as a value. The Gson annotations map
 * clockInTime to the key "clockIn".
 */
@Serializable(with = MemberAttendanceData.MemberAttendanceDataSerializer::class)
data class MemberAttendanceData(
    @SerializedName("memberId")
    val memberId: String?,

    @SerializedName("clockIn")
    val clockInTime: String?,

    @SerializedName("attendanceCount")
    val attendanceCount: Int?,

    @SerializedName("classCount")
    val classCount: Int?
) {

    object MemberAttendanceDataSerializer : KSerializer<MemberAttendanceData> {

        /**
         * The elements are declared in this order, which fixes indices 0 to 3 as used by
         * deserialize and serialize. None is optional, so the format treats each as required.
         */
        override val descriptor =
            buildClassSerialDescriptor("com.obveren.attendance.self.MemberAttendanceData") {
                element<String?>("memberId")
                // The serial name here is "clockInTime", not the "clockIn" used by Gson, so the
                // two libraries read and write different keys for this field.
                element<String?>("clockInTime")
                element<Int?>("attendanceCount")
                element<Int?>("classCount")
            }

        override fun deserialize(decoder: Decoder): MemberAttendanceData {
            return decoder.decodeStructure(descriptor) {
                // These nulls cannot signal absence, because null is a legal decoded value;
                // readFields tracks presence instead.
                var memberId: String? = null
                var clockInTime: String? = null
                var attendanceCount: Int? = null
                var classCount: Int? = null
                // One bit per element index that has been read
                var readFields = 0

                // The sequential path reads all four elements in index order and does not set
                // individual bits.
                if (decodeSequentially()) {
                    memberId = decodeNullableSerializableElement(
                        descriptor, 0,
                        String.serializer().nullable
                    )
                    clockInTime = decodeNullableSerializableElement(
                        descriptor, 1,
                        String.serializer().nullable
                    )
                    attendanceCount = decodeNullableSerializableElement(
                        descriptor, 2,
                        Int.serializer().nullable
                    )
                    classCount = decodeNullableSerializableElement(
                        descriptor, 3,
                        Int.serializer().nullable
                    )
                    // Int.MAX_VALUE has bits 1, 2, 4 and 8 all set, so none of the presence checks
                    // below fires after sequential decoding.
                    readFields = Int.MAX_VALUE
                } else {
                    // Keys may arrive in any order. A repeated key overwrites the earlier value
                    // and sets the same bit again, so duplicates are not detected.
                    loop@ while (true) {
                        // Any index outside 0 to 3 throws UnknownFieldException.
                        when (val index = decodeElementIndex(descriptor)) {
                            CompositeDecoder.DECODE_DONE -> break@loop
                            0 -> {
                                memberId = decodeNullableSerializableElement(
                                    descriptor, index,
                                    String.serializer().nullable
                                )
                                readFields = readFields or 1
                            }
                            1 -> {
                                clockInTime = decodeNullableSerializableElement(
                                    descriptor, index,
                                    String.serializer().nullable
                                )
                                // Example: after memberId and clockInTime have been read,
                                // readFields is 1 or 2 = 3 (binary 0011).
                                readFields = readFields or 2
                            }
                            2 -> {
                                attendanceCount = decodeNullableSerializableElement(
                                    descriptor, index,
                                    Int.serializer().nullable
                                )
                                readFields = readFields or 4
                            }
                            3 -> {
                                classCount = decodeNullableSerializableElement(
                                    descriptor, index,
                                    Int.serializer().nullable
                                )
                                // When all four elements are read, readFields is 15 (binary 1111)
                                // and every check below passes.
                                readFields = readFields or 8
                            }
                            else -> throw UnknownFieldException(index)
                        }
                    }
                }
                // The checks run in index order, so only the first missing field is reported.
                // Example: with only memberId and classCount read, readFields is 9 (1001); bit 2
                // is clear, so this throws MissingFieldException for clockInTime.
                if ((readFields and 1) == 0) throw MissingFieldException("memberId")
                if ((readFields and 2) == 0) throw MissingFieldException("clockInTime")
                if ((readFields and 4) == 0) throw MissingFieldException("attendanceCount")
                if ((readFields and 8) == 0) throw MissingFieldException("classCount")
                // This is reached only after all four presence bits are confirmed, though any
                // value may still be null.
                MemberAttendanceData(
                    memberId = memberId,
                    clockInTime = clockInTime,
                    attendanceCount = attendanceCount,
                    classCount = classCount
                )
            }
        }

        /**
         * All four elements are written in index order, including nulls, because there are no
         * defaults to omit.
         */
        override fun serialize(encoder: Encoder, value: MemberAttendanceData) {
            return encoder.encodeStructure(descriptor) {
                // encodeNullableSerializableElement handles a null value itself, so the non-null
                // String serializer is enough here.
                encodeNullableSerializableElement(
                    descriptor,
                    0,
                    String.serializer(),
                    value.memberId
                )
                encodeNullableSerializableElement(
                    descriptor,
                    1,
                    String.serializer(),
                    value.clockInTime
                )
                encodeNullableSerializableElement(
                    descriptor,
                    2,
                    Int.serializer(),
                    value.attendanceCount
                )
                encodeNullableSerializableElement(
                    descriptor,
                    3,
                    Int.serializer(),
                    value.classCount
                )
            }
        }
    }
}
