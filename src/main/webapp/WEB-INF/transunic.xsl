<?xml version="1.0" encoding="UTF-8"?>
<!-- The copyable variant of transuni.xsl: the fields' contents are shown as text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="no"/>
  <xsl:param name="convert_from" select="''"/>
  <xsl:param name="convert_to" select="''"/>

  <xsl:template match="/screen">
    <div class="screen">
      <xsl:apply-templates select="line"/>
    </div>
  </xsl:template>

  <xsl:template match="line">
    <div class="line"><xsl:apply-templates/></div>
  </xsl:template>

  <xsl:template match="text()">
    <xsl:value-of select="translate(., $convert_from, $convert_to)"/>
  </xsl:template>

  <xsl:template match="field">
    <span class="field"><xsl:value-of select="translate(., $convert_from, $convert_to)"/></span>
  </xsl:template>
</xsl:stylesheet>
