<?xml version="1.0" encoding="UTF-8"?>
<!-- The host's screen XML to the HTML of the session page: lines of text, input fields, PF key buttons. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="no"/>
  <xsl:param name="convert_from" select="''"/>
  <xsl:param name="convert_to" select="''"/>

  <xsl:template match="/screen">
    <div class="screen">
      <xsl:apply-templates select="line"/>
      <div class="pfkeys"><xsl:apply-templates select="pfkey"/></div>
    </div>
  </xsl:template>

  <xsl:template match="line">
    <div class="line"><xsl:apply-templates/></div>
  </xsl:template>

  <xsl:template match="text()">
    <xsl:value-of select="translate(., $convert_from, $convert_to)"/>
  </xsl:template>

  <xsl:template match="field">
    <input type="text" name="{@name}" size="{@length}" maxlength="{@length}" value="{translate(., $convert_from, $convert_to)}">
      <xsl:attribute name="class">field<xsl:if test="@numeric='true'"> numeric</xsl:if></xsl:attribute>
    </input>
  </xsl:template>

  <xsl:template match="pfkey">
    <button type="button" class="pfkey" value="PF{@number}"><span class="pfnumber">PF<xsl:value-of select="@number"/><xsl:text> </xsl:text></span><xsl:value-of select="translate(., $convert_from, $convert_to)"/></button>
  </xsl:template>
</xsl:stylesheet>
