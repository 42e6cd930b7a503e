/*
 * Holds paging limits and a filter for a settlement input query, named for JAXB through @XmlType.
 * The outer class uses Lombok @Getter and @Setter, but because its three setters are also written
 * by hand, Lombok keeps the hand-written ones and skips its own. The nested filter has optional
 * ids, a settlement date range, a file name and two tags, all null by default.
 */
package com.norbelor.payment.v1.request;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@XmlType(name = "QuerySettlementInputConfig")
public class QuerySettlementInputConfig implements Serializable {
    /**
     * Both limits start as null, which this class treats as unset without checking values.
     */
    private Integer limitFirst = null;
    private Integer limitCount = null;

    /**
     * Built eagerly, so a new config always has a non-null filter until a caller sets one.
     */
    private FilterSettlementInputDto filterDto = new FilterSettlementInputDto();


    /**
     * Stores the reference directly; a null argument leaves the config without a filter.
     */
    public void setFilterDto(FilterSettlementInputDto filterDto) {
        this.filterDto = filterDto;
    }


    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }


    public void setLimitFirst(Integer limitFirst) {
        this.limitFirst = limitFirst;
    }


    /**
     * With no final fields, the no-arg constructor simply leaves all filter fields null. The
     * explicit accessors below take the place of Lombok's, which it does not generate when a
     * method of the same name exists.
     */
    @Getter
    @Setter
    @NoArgsConstructor(force = true)
    @XmlType(name = "FilterSettlementInputDto")
    public static class FilterSettlementInputDto implements Serializable {
        private Long providerId;
        private Long merchantId;
        /**
         * settlementFrom and settlementTo are separate bounds, so one can be set without the
         * other.
         */
        private Date settlementFrom;
        private Date settlementTo;
        /**
         * fileName is stored as given, with no normalisation.
         */
        private String fileName;
        private String providerTag;
        private String merchantTag;

        /**
         * @return the providerId
         */
        public Long getProviderId() {
            return providerId;
        }

        /**
         * @param providerId the providerId to set
         */
        public void setProviderId(Long providerId) {
            this.providerId = providerId;
        }

        /**
         * @return the merchantId
         */
        public Long getMerchantId() {
            return merchantId;
        }

        /**
         * @param merchantId the merchantId to set
         */
        public void setMerchantId(Long merchantId) {
            this.merchantId = merchantId;
        }

        /**
         * @return the settlementFrom
         */
        public Date getSettlementFrom() {
            return settlementFrom;
        }

        /**
         * @param settlementFrom the settlementFrom to set
         */
        public void setSettlementFrom(Date settlementFrom) {
            this.settlementFrom = settlementFrom;
        }

        /**
         * @return the settlementTo
         */
        public Date getSettlementTo() {
            return settlementTo;
        }

        /**
         * @param settlementTo the settlementTo to set
         */
        public void setSettlementTo(Date settlementTo) {
            this.settlementTo = settlementTo;
        }

        /**
         * @return the fileName
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * @param fileName the fileName to set
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * @return the providerTag
         */
        public String getProviderTag() {
            return providerTag;
        }

        /**
         * @param providerTag the providerTag to set
         */
        public void setProviderTag(String providerTag) {
            this.providerTag = providerTag;
        }

        /**
         * @return the merchantTag
         */
        public String getMerchantTag() {
            return merchantTag;
        }

        /**
         * @param merchantTag the merchantTag to set
         */
        public void setMerchantTag(String merchantTag) {
            this.merchantTag = merchantTag;
        }
    }
}
